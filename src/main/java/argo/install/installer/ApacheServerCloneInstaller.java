/*
 * Clones an installed Apache server under a new id and port. execute reads three arguments and
 * looks up the source server's record. It refuses the clone when a port is not digits, the source
 * path is missing, or the new id, target folder or Windows service already exists. It then copies
 * the source folder, rewrites the id, port, paths and log folder in the copied env script,
 * registers an OS service and records the clone in the install info. A failure during these steps
 * rolls back by clone id and target path, and only a full success adds the result values.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.common.util.WindowUtil;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallConfigUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.vo.installinfo.Server;

/**
 * Apache Server Clone Installer
 * 
 */
public class ApacheServerCloneInstaller extends ArgoInstaller {

    public ApacheServerCloneInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute() {

        // Arguments are read in the same order as getRequiredArgumentNames lists them.
        String srcServerId = this.readNextArgument("SERVER_ID");
        String cloneServerId = this.readNextArgument("CLONE_SERVER_ID");
        String cloneServicePort = this.readNextArgument("CLONE_SERVICE_PORT");

        Server srcServer = InstallInfoUtil.getServer(srcServerId);
        if (srcServer == null) {
            throw new ArgoException(srcServerId + " doesn't exist.");
        }

        String srcServicePort = srcServer.getPort();
        String srcInstallPath = srcServer.getPath();

        // Both ports must be non-empty runs of digits: 7180 and 7280 pass, while a null or empty
        // source port, or 72a0, stops the clone here.
        if (!StringUtil.isNumeric(srcServicePort, cloneServicePort)) {
            throw new ArgoException("Service Port should be numeric");
        }

        if (!FileUtil.exists(srcInstallPath)) {
            throw new ArgoException(srcInstallPath + " doesn't exist.");
        }

        // The clone's root folder comes from the property <server type>.install-root-path.default
        // and falls back to the source's parent; e.g. a source at /app/web01 with no property
        // gives root /app, and getTargetDirName supplies the folder name.
        String cloneInstallRootPath = InstallConfigUtil.getProperty(this.getServerType() + ".install-root-path.default", FileUtil.getParentPath(srcInstallPath));
        String targetPath = FileUtil.getConcatPath(cloneInstallRootPath, this.getTargetDirName(cloneServerId, cloneServicePort));

        // All checks run before anything is written, so a refused clone needs no rollback.
        if (InstallInfoUtil.existsServer(cloneServerId)) {
            throw new ArgoException(cloneServerId + " already exists.");
        }

        if (FileUtil.exists(targetPath)) {
            throw new ArgoException(targetPath + " already exists.");
        }

        // The service name is checked only when WindowUtil reports service mode.
        if (WindowUtil.isServiceMode(EnvUtil.getLenaHome()) && WindowUtil.isExistService(cloneServerId)) {
            throw new ArgoException(cloneServerId + " is already registered service.");
        }

        try {
            // startProgress is always matched by stopProgress in the finally block.
            this.startProgress();

            //1)copy source server directory
            FileUtil.copyDirectory(srcInstallPath, targetPath, this.getCloneExcludeFileFilter(srcInstallPath));
            // Copied *.pid files are deleted so the clone does not carry the source's process ids.
            FileUtil.deleteFilesByWildcard(targetPath, "*.pid");

            //2)set property
            String envFilePath = FileUtil.getConcatPath(targetPath, SystemUtil.isWindows() ? "env.bat" : "env.sh");
            // DOC_ROOT is read before any variable is rewritten, so it still holds the source's
            // document root.
            String orgDocumentRootPath = FileUtil.getShellVariable(envFilePath, "DOC_ROOT");

            FileUtil.setShellVariable(envFilePath, "SERVER_ID", cloneServerId);
            FileUtil.setShellVariable(envFilePath, "SERVICE_PORT", cloneServicePort);
            FileUtil.setShellVariable(envFilePath, "INSTALL_PATH", targetPath);

            // Only a document root inside the source folder is moved. With source /app/web01 and
            // DOC_ROOT /app/web01/htdocs the clone gets <target>/htdocs, while a root such as
            // /var/www is left pointing at the shared folder.
            if (FileUtil.isSubDirectory(srcInstallPath, orgDocumentRootPath)) {
                FileUtil.setShellVariable(envFilePath, "DOC_ROOT",
                        FileUtil.getConcatPath(targetPath, FileUtil.getRelativizedPath(srcInstallPath, orgDocumentRootPath)));
            }

            // LOG_HOME is reset to the clone's own logs folder in every case.
            FileUtil.setShellVariable(envFilePath, "LOG_HOME", FileUtil.getConcatPath(targetPath, "logs"));

            //3)OS service setup
            this.registerService(targetPath, "service");

            //4)add install info
            this.addInstallInfo(cloneServerId, cloneServicePort, targetPath, srcServer.getVersion());
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions undo the partial clone before
            // it is rethrown wrapped in ArgoException.
            this.rollbackInstall(cloneServerId, targetPath);
            throw new ArgoException(e);
        } finally {
            this.stopProgress();
        }

        // SERVICE_PORT reports the source's port; the clone's port goes under CLONE_SERVICE_PORT.
        this.addResultValue("SERVER_ID", srcServerId);
        this.addResultValue("SERVICE_PORT", srcServicePort);
        this.addResultValue("CLONE_SERVER_ID", cloneServerId);
        this.addResultValue("CLONE_SERVICE_PORT", cloneServicePort);
        this.addResultValue("INSTALL_PATH", targetPath);
    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID is the id of the server to clone.                                      ");
        SystemUtil.printlnToConsole("|    ex : webd-lena_7180, web01                                                       ");
        SystemUtil.printlnToConsole("| 2. CLONE_SERVER_ID is clone target server's id                                      ");
        SystemUtil.printlnToConsole("|    ex : webd-lena_7280, web02                                                       ");
        SystemUtil.printlnToConsole("| 3. CLONE_SERVICE_PORT is the target server's port number used by HTTP Connector.    ");
        SystemUtil.printlnToConsole("|    ex : 7280                                                                        ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[] { "SERVER_ID", "CLONE_SERVER_ID", "CLONE_SERVICE_PORT" };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[] {};
    }
}
