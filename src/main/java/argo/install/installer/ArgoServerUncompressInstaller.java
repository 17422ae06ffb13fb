/*
 * Restores a server from a compressed archive of another server under a new id and port. The
 * archive is extracted into the system temp directory, and a listed descriptor drives the copying:
 * the server base goes to a fresh directory under the configured install root, and every other
 * entry goes back to its recorded absolute path. The new server's env script, optional session
 * config and key file are then set, and an install record is written. Each path is put on a
 * rollback list before it is written, so any failure undoes the partial work and removes the
 * record for the new id.
 */
package argo.install.installer;

import argo.common.compress.CompressUtil;
import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.PropertyUtil;
import argo.install.common.util.ServerCompressInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.util.VelaKeyFileUtil;
import argo.install.common.vo.cloneinfo.ServerCompressFile;
import argo.install.common.vo.cloneinfo.ServerCompressInfo;
import argo.install.common.vo.rollbackinfo.RollbackInfo;

public class ArgoServerUncompressInstaller extends ArgoInstaller{
    public ArgoServerUncompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute() {
        String cloneServerId = this.readNextArgument("CLONE_SERVER_ID");
        String cloneServicePort = this.readNextArgument("CLONE_SERVICE_PORT");
        String compressedFilePath = this.readNextArgument("COMPRESSED_FILE_PATH");
        RollbackInfo rollbackInfo = new RollbackInfo();

        // The port is checked before any filesystem work, so a non-numeric value such as "80a"
        // fails with nothing created.
        if (!StringUtil.isNumeric(cloneServicePort)) {
            throw new ArgoException("Service Port should be numeric");
        }

        // The install root comes from defaults keyed by server type plus ".install-root-path", and
        // the target directory name is built from both the new id and the port.
        String cloneInstallRootPath = this.getDefaultValue(this.getServerType() + ".install-root-path");
        String cloneServerTargetPath = FileUtil.getConcatPath(cloneInstallRootPath, getTargetDirName(cloneServerId, cloneServicePort));
        // Both checks run before extraction, so an id that is already registered or a target
        // directory that already exists is refused without touching disk.
        if(InstallInfoUtil.existsServer(cloneServerId)) {
            throw new ArgoException(cloneServerId + " already exists.");
        }
        if (FileUtil.exists(cloneServerTargetPath)) {
            throw new ArgoException(cloneServerTargetPath + " already exists.");
        }

        String tempDirPath = SystemUtil.getTempDirPath();

        try {
            startProgress();

            // extract
            CompressUtil.extract(compressedFilePath, tempDirPath, "gz");
            // The temp path is registered only after extraction returns, so an extraction failure
            // triggers a rollback that does not include it.
            rollbackInfo.addFileToRollback(tempDirPath);
            // The extracted root is expected under the temp directory with a name taken from the
            // archive file name with its "tar.gz" extension stripped.
            String compressRootPath = FileUtil.getConcatPath(tempDirPath, FileUtil.getFileNameWithoutExtension(FileUtil.getFileName(compressedFilePath),"tar.gz"));
            rollbackInfo.addFileToRollback(compressRootPath);

            // copy
            ServerCompressInfo serverCompressInfo = ServerCompressInfoUtil.getServerCompressInfo(compressRootPath);
            // Entries typed SERVER_BASE become the new server directory, and every other entry is
            // copied back to its recorded absolute path.
            for (ServerCompressFile serverCompressFile : serverCompressInfo.getServerCompressFileList()) {
                String srcPath = FileUtil.getConcatPath(compressRootPath, serverCompressFile.getRelativeCompressPath());

                if (ServerCompressFile.SERVER_BASE.equals(serverCompressFile.getFileType())) {
                    // Paths are added to the rollback list before copying, so a copy that fails
                    // halfway is still cleaned up.
                    rollbackInfo.addFileToRollback(cloneServerTargetPath);
                    FileUtil.copy(srcPath, cloneServerTargetPath);
                } else {
                    if (FileUtil.exists(serverCompressFile.getAbsoluteSourcePath())) {
                        // A non-base entry whose absolute path already exists aborts the install,
                        // and the catch block rolls back what was copied so far.
                        throw new ArgoException(serverCompressFile.getAbsoluteSourcePath() + " path already exists.");
                    }
                    rollbackInfo.addFileToRollback(serverCompressFile.getAbsoluteSourcePath());
                    FileUtil.copy(srcPath, serverCompressFile.getAbsoluteSourcePath());
                }
            }

            // set property
            String argoServerVersion = serverCompressInfo.getServer().getVersion();
            // The JVM route is derived from the new service port and is used twice, for the env
            // script and for the key file.
            String jvmRoute = SystemUtil.getDefaultJvmRoute(cloneServicePort);
            // Windows servers get env.bat and others get env.sh; both receive the same six
            // variables, and every call rewrites the same file in place.
            if(SystemUtil.isWindows()) {
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "JAVA_HOME", EnvUtil.getUserJavahome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "LENA_HOME", EnvUtil.getLenaHome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "SERVER_ID", cloneServerId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "SERVICE_PORT", cloneServicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "INSTALL_PATH", cloneServerTargetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "WAS_USER", EnvUtil.getRunuser());

                // Only JVM_ROUTE is written with the non-throwing variant, unlike the six
                // variables above.
                FileUtil.setShellVariableWithoutException(FileUtil.getConcatPath(cloneServerTargetPath, "env.bat"), "JVM_ROUTE", jvmRoute);
            } else {
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "JAVA_HOME", EnvUtil.getUserJavahome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "LENA_HOME", EnvUtil.getLenaHome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "SERVER_ID", cloneServerId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "SERVICE_PORT", cloneServicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "INSTALL_PATH", cloneServerTargetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "WAS_USER", EnvUtil.getRunuser());

                FileUtil.setShellVariableWithoutException(FileUtil.getConcatPath(cloneServerTargetPath, "env.sh"), "JVM_ROUTE", jvmRoute);
            }


            // session.conf is optional in the archive, so server.name is set only when the file is
            // present.
            if (FileUtil.exists(FileUtil.getConcatPath(cloneServerTargetPath, "conf", "session.conf"))) {
                PropertyUtil.setProperty(FileUtil.getConcatPath(cloneServerTargetPath, "conf", "session.conf"), "server.name", cloneServerId);
            }
            //Install VelaKey
            VelaKeyFileUtil.generateKeyFileForArgo(cloneServerTargetPath, jvmRoute);

            // The install record is written after the files are in place and configured, so it
            // never points at a server whose setup step failed.
            addInstallInfo(cloneServerId, cloneServicePort, cloneServerTargetPath, argoServerVersion);

            FileUtil.delete(tempDirPath);
        }catch (Throwable e){
            // Catching Throwable means errors as well as exceptions remove every path registered
            // so far and the record for the new id before the wrap.
            rollbackInstall(cloneServerId, rollbackInfo.getFilePathArrayToRollback());
            throw new ArgoException(e);
        } finally {
            stopProgress();
        }

        // Result values are added only after a full success, since every failure path above
        // throws.
        this.addResultValue("CLONE_SERVER_ID", cloneServerId);
        this.addResultValue("CLONE_SERVICE_PORT", cloneServicePort);
        this.addResultValue("INSTALL_PATH", cloneServerTargetPath);
    }

    /**
     * Prints help for the three arguments, listed in the same order that execute reads them.
     */
    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. CLONE_SERVER_ID is clone target server's id                                      ");
        SystemUtil.printlnToConsole("|    ex : tom2, tc02, svr02                                                           ");
        SystemUtil.printlnToConsole("| 2. CLONE_SERVICE_PORT is the target server's port number used by HTTP Connector.    ");
        SystemUtil.printlnToConsole("|    ex : 8090                                                                        ");
        SystemUtil.printlnToConsole("| 3. COMPRESSED_FILE_PATH is the compressed file path of original server.             ");
        SystemUtil.printlnToConsole("|    ex : /home/wasadmin/argo/tmp/tom1_8000.tar.gz                                    ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[]{"CLONE_SERVER_ID", "CLONE_SERVICE_PORT", "COMPRESSED_FILE_PATH"};
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[]{};
    }
}
