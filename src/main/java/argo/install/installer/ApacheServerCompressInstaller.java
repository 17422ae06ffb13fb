/*
 * Packs an installed Apache server into a tar.gz archive. execute copies the server's install
 * directory, and optionally its external document root, into a scratch directory under the temp
 * dir. It then writes a ServerCompressInfo describing each copied piece, compresses the scratch
 * directory and deletes it. A failure rolls back the copies and is rethrown as ArgoException;
 * result values are set only after success.
 */
package argo.install.installer;

import argo.common.compress.CompressUtil;
import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.ServerCompressInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.vo.cloneinfo.ServerCompressFile;
import argo.install.common.vo.cloneinfo.ServerCompressInfo;
import argo.install.common.vo.installinfo.Server;

public class ApacheServerCompressInstaller extends ArgoInstaller {

    public ApacheServerCompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }


    @Override
    public void execute() {

        String srcServerId = this.readNextArgument( "SERVER_ID");
        // INCLUDE_EXTERNAL_SRC defaults to N and accepts only Y or N before being turned into a
        // boolean.
        boolean isIncludeExternalSrc = StringUtil.convertYnToBoolean(this.readNextArgument( "INCLUDE_EXTERNAL_SRC", "N", new String[] { "Y", "N"}));

        //1)check input arguments
        //2)get server info
        if (!InstallInfoUtil.existsServer(srcServerId)) {
            throw new ArgoException(srcServerId + " doesn't exist.");
        }

        Server srcServer = InstallInfoUtil.getServer(srcServerId);
        String srcServicePort = srcServer.getPort();

        String srcInstallPath = srcServer.getPath();
        if(!FileUtil.exists(srcInstallPath)) {
            throw new ArgoException(srcInstallPath + " doesn't exist.");
        }


        String tempDirPath = FileUtil.getConcatPath(SystemUtil.getTempDirPath());
        // With server id web01 and a temp dir of /tmp, the scratch root is /tmp/web01-compress,
        // the server copy goes under its serverBase directory, and the archive is the sibling
        // /tmp/web01-compress.tar.gz, which the cleanup in finally leaves in place.
        String compressRootPath = FileUtil.getConcatPath(tempDirPath, srcServerId + "-compress");
        String serverTargetRelativePath = FileUtil.getConcatPath("serverBase", FileUtil.getFileName(srcInstallPath));
        String serverTargetPath = FileUtil.getConcatPath(compressRootPath, serverTargetRelativePath);
        String compressedFilePath = compressRootPath + ".tar.gz";
        try {
            this.startProgress();

            ServerCompressInfo cloneCompressInfo = new ServerCompressInfo();
            cloneCompressInfo.setServer(srcServer);

            //1)copy source server directory
            FileUtil.copyDirectory(srcInstallPath, serverTargetPath, this.getCloneExcludeFileFilter(srcInstallPath));
            // Each entry pairs the source path with its location relative to the scratch root.
            cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.SERVER_BASE, srcServer.getPath(), serverTargetRelativePath));

            //2)copy source-files
            if (isIncludeExternalSrc) {

                // The document root is read from the copied env.sh, not the original. It is copied
                // only when it exists and is an absolute path, into a docBase directory beside
                // serverBase.
                String docBase = this.getDocBaseFormEnvFile(FileUtil.getConcatPath(serverTargetPath, "env.sh"));
                if(FileUtil.exists(docBase) && FileUtil.isAbsolutePath(docBase)) {
                    String docBaseRelativePath = FileUtil.getConcatPath("docBase", FileUtil.getFileName(docBase));
                    String docBaseTargetPath = FileUtil.getConcatPath(compressRootPath, docBaseRelativePath);
                    FileUtil.copy(docBase, docBaseTargetPath);

                    cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.DOC_BASE, docBase, docBaseRelativePath));
                }
            }

            // Written with compressRootPath before compressing, so it has to come after every
            // addServerCompressFile call.
            ServerCompressInfoUtil.saveServerCompressInfo(cloneCompressInfo, compressRootPath);
            CompressUtil.compress(compressRootPath, compressedFilePath, "gz", true);

        } catch (Throwable e) {
            this.rollbackInstall(null, new String[] {serverTargetPath, tempDirPath});
            throw new ArgoException(e);
        } finally {

            // Runs on success and failure alike and removes the scratch tree; only the archive
            // beside it, when one was created, remains.
            FileUtil.delete(compressRootPath);
            this.stopProgress();
        }

        this.addResultValue("SERVER_ID", srcServerId);
        this.addResultValue("SERVICE_PORT", srcServicePort);
        this.addResultValue("COMPRESSED_FILE_PATH", compressedFilePath);
    }

    /**
     * Reads INSTALL_PATH and DOC_ROOT from the given env file and passes both to
     * FileUtil.getRelativizedPath. The caller discards any result that is not an existing absolute
     * path.
     */
    private String getDocBaseFormEnvFile(String envFilePath) {

        String installPath = FileUtil.getShellVariable(envFilePath, "INSTALL_PATH");

        //DocRoot : absolute path or relative path
        String docRoot = FileUtil.getShellVariable(envFilePath, "DOC_ROOT");

        return FileUtil.getRelativizedPath(installPath, docRoot);

    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID is server's id to compress.                                            ");
        SystemUtil.printlnToConsole("|    ex : tom1, tc01, svr01                                                           ");
        SystemUtil.printlnToConsole("| 2. INCLUDE_EXTERNAL_SRC is whether to compress source directory or not.             ");
        SystemUtil.printlnToConsole("|    ex : Y or N                                                                      ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        // Both arguments are listed as required, though readNextArgument is given N as the
        // fallback for INCLUDE_EXTERNAL_SRC.
        return new String[] {
                "SERVER_ID",
                "INCLUDE_EXTERNAL_SRC"
        };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[] {};
    }
}
