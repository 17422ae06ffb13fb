/*
 * Clones an Apache server from a tar.gz archive of an existing server. It takes a clone id, a
 * service port and the archive path, and rejects an id that already exists or a port that is not
 * numeric. It also requires the configured engine path and a free target directory. Inside the try
 * block it extracts the archive to a temp dir and copies the listed server and document
 * directories into place. It then removes pid files, rewrites the env script variables and records
 * the install. Each path is registered in RollbackInfo before it can be left half-built, so any
 * failure removes the registered paths.
 */
package argo.install.installer;

import argo.common.compress.CompressUtil;
import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.ServerCompressInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.vo.cloneinfo.ServerCompressFile;
import argo.install.common.vo.cloneinfo.ServerCompressInfo;
import argo.install.common.vo.rollbackinfo.RollbackInfo;

/**
 * Apache Server Uncompress Installer 
 * 
 */
public class ApacheServerUncompressInstaller extends ArgoInstaller {
    /**
     * Passes the command and server type to ArgoInstaller; getServerType later picks the defaults
     * keys for this installer.
     */
    public ApacheServerUncompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute() {
        // Arguments are read in the same order that getRequiredArgumentNames declares them.
        String cloneServerId = readNextArgument("CLONE_SERVER_ID");
        String cloneServicePort = readNextArgument("CLONE_SERVICE_PORT");
        String compressedFilePath = readNextArgument("COMPRESSED_FILE_PATH");

        // Filled step by step, so a rollback only covers paths the run actually reached.
        RollbackInfo rollbackInfo = new RollbackInfo();

        // These checks run before any file is touched, so rejecting the input leaves nothing to
        // roll back.
        if (InstallInfoUtil.existsServer(cloneServerId)) {
            throw new ArgoException(cloneServerId + " already exists.");
        } else if (!StringUtil.isNumeric(cloneServicePort)) {
            throw new ArgoException("Service Port should be numeric");
        }

        // A blank engine path, or one that does not exist, falls through to the final else and
        // fails with "Apache Engine is not installed".
        String cloneApacheEnginePath = this.getDefaultValue(getServerType() + ".engine-path");

        if (!StringUtil.isBlank(cloneApacheEnginePath) && FileUtil.exists(cloneApacheEnginePath)) {
            String cloneInstallRootPath = FileUtil.getConcatPath(this.getDefaultValue(getServerType() + ".install-root-path"));
            String cloneServerTargetPath = FileUtil.getConcatPath(cloneInstallRootPath, getTargetDirName(cloneServerId, cloneServicePort));
            String cloneDocumentRootPath = FileUtil.getConcatPath(cloneServerTargetPath, "htdocs");
            // htdocs and logs under the new target are the defaults later written as DOC_ROOT and
            // LOG_HOME.
            String cloneRootHomePath = FileUtil.getConcatPath(cloneServerTargetPath, "logs");

            // Checked outside the try so that an existing server directory is refused without
            // being handed to rollback and deleted.
            if (FileUtil.exists(cloneServerTargetPath)) {
                throw new ArgoException(cloneServerTargetPath + " already exists.");
            }

            String tempDirPath = SystemUtil.getTempDirPath();

            try {
                // Paired with stopProgress in finally, so the progress display ends on success and
                // on failure.
                startProgress();

                // 1. Uncompress compressed file.
                CompressUtil.extract(compressedFilePath, tempDirPath, "gz");
                rollbackInfo.addFileToRollback(tempDirPath);

                // Expects the archive to unpack into a folder named after the file minus tar.gz,
                // e.g. web1_8000.tar.gz extracts to tempDir/web1_8000.
                String compressRootPath = FileUtil.getConcatPath(tempDirPath, FileUtil.getFileNameWithoutExtension(FileUtil.getFileName(compressedFilePath),
                        "tar.gz"));
                rollbackInfo.addFileToRollback(compressRootPath);

                // 2. Copy the uncompressed server and document directories to
                // their target paths.
                ServerCompressInfo serverCompressInfo = ServerCompressInfoUtil.getServerCompressInfo(compressRootPath);

                // SERVER_BASE entries are copied to the new target dir and DOC_BASE entries back
                // to their recorded absolute path; other file types are ignored.
                for (ServerCompressFile serverCompressFile : serverCompressInfo.getServerCompressFileList()) {
                    String srcPath = FileUtil.getConcatPath(compressRootPath, serverCompressFile.getRelativeCompressPath());

                    if (ServerCompressFile.SERVER_BASE.equals(serverCompressFile.getFileType())) {
                        // Registered before copying so that a partly copied directory is also
                        // removed on failure.
                        rollbackInfo.addFileToRollback(cloneServerTargetPath);
                        FileUtil.copy(srcPath, cloneServerTargetPath);
                    } else if (ServerCompressFile.DOC_BASE.equals(serverCompressFile.getFileType())) {
                        // A document root restored to its original absolute location must not
                        // overwrite an existing one; throwing here triggers rollback of what was
                        // already copied.
                        if (FileUtil.exists(serverCompressFile.getAbsoluteSourcePath())) {
                            throw new ArgoException(serverCompressFile.getAbsoluteSourcePath() + " path already exists.");
                        }

                        // Replaces the htdocs default so that DOC_ROOT, if rewritten, points at
                        // the restored location.
                        cloneDocumentRootPath = serverCompressFile.getAbsoluteSourcePath();
                        rollbackInfo.addFileToRollback(serverCompressFile.getAbsoluteSourcePath());
                        FileUtil.copy(srcPath, serverCompressFile.getAbsoluteSourcePath());
                    }
                }

                // 3. Delete pid file
                FileUtil.deleteFilesByWildcard(cloneServerTargetPath, "*.pid");

                // 4. change variables in configuration files.
                if (SystemUtil.isWindows()) {
                    // Windows edits env.bat and other systems env.sh; both branches set the same
                    // variables in the same order.
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "ENGN_HOME", cloneApacheEnginePath);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "SERVER_ID", cloneServerId);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "SERVICE_PORT", cloneServicePort);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "RUN_USER", EnvUtil.getRunuser());

                    // The original INSTALL_PATH and DOC_ROOT must be read before INSTALL_PATH is
                    // overwritten below, because the DOC_ROOT decision compares them.
                    String orgInstallPath = FileUtil.getShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "INSTALL_PATH");
                    String orgDocumentRootPath = FileUtil.getShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"),
                            "DOC_ROOT");

                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "INSTALL_PATH", cloneServerTargetPath);

                    // DOC_ROOT is rewritten only when isSubDirectory holds for the original
                    // install path and document root; otherwise the script keeps its original
                    // DOC_ROOT.
                    if (FileUtil.isSubDirectory(orgInstallPath, orgDocumentRootPath)) {
                        FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "DOC_ROOT", cloneDocumentRootPath);
                    }

                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "LOG_HOME", cloneRootHomePath);
                } else {
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "ENGN_HOME", cloneApacheEnginePath);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "SERVER_ID", cloneServerId);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "SERVICE_PORT", cloneServicePort);
                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "RUN_USER", EnvUtil.getRunuser());

                    // Same read-before-overwrite order as the Windows branch, for env.sh.
                    String orgInstallPath = FileUtil.getShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "INSTALL_PATH");
                    String orgDocumentRootPath = FileUtil.getShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "DOC_ROOT");

                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "INSTALL_PATH", cloneServerTargetPath);

                    if (FileUtil.isSubDirectory(orgInstallPath, orgDocumentRootPath)) {
                        FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "DOC_ROOT", cloneDocumentRootPath);
                    }

                    FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "LOG_HOME", cloneRootHomePath);
                }

                // 5. Add installation information.
                this.addInstallInfo(cloneServerId, cloneServicePort, cloneServerTargetPath);

                // 6. Delete temporary directory
                FileUtil.delete(tempDirPath);
            } catch (Throwable e) {
                // Every registered path, including the temp dir, is removed, and the cause is
                // rethrown wrapped in ArgoException.
                this.rollbackInstall(cloneServerId, rollbackInfo.getFilePathArrayToRollback());

                throw new ArgoException(e);
            } finally {
                stopProgress();
            }

            // Reached only on success, because the catch always rethrows.
            this.addResultValue("CLONE_SERVER_ID", cloneServerId);
            this.addResultValue("CLONE_SERVICE_PORT", cloneServicePort);
            this.addResultValue("INSTALL_PATH", cloneServerTargetPath);
        } else {
            throw new ArgoException("Apache Engine is not installed");
        }
    }

    @Override
    protected void showUsage() {
        // Prints the meaning of each required argument with an example value.
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. CLONE_SERVER_ID is clone target server's id                                      ");
        SystemUtil.printlnToConsole("|    ex : tom2, tc02, svr02                                                           ");
        SystemUtil.printlnToConsole("| 2. CLONE_SERVICE_PORT is the target server's port number used by HTTP Connector.    ");
        SystemUtil.printlnToConsole("|    ex : 8090                                                                        ");
        SystemUtil.printlnToConsole("| 3. COMPRESSED_FILE_PATH is the compressed file path of original server.             ");
        SystemUtil.printlnToConsole("|    ex : /home/webadmin/argo/tmp/web1_8000.tar.gz                                    ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        // The order must match the readNextArgument calls in execute.
        return new String[] { "CLONE_SERVER_ID", "CLONE_SERVICE_PORT", "COMPRESSED_FILE_PATH" };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        // No optional arguments; this installer takes only the three required ones.
        return new String[] {};
    }
}
