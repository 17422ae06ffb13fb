/*
 * Clones an installed Argo server into a new server with its own id and service port. execute
 * reads the source id, the clone id and the clone port, then checks the inputs. It rejects an
 * unknown source, non-numeric ports, a clone id already in install info, a target directory that
 * already exists, and an already registered Windows service. It then copies the source install
 * directory and rewrites the copy's env script, session.conf and key file for the clone. It
 * registers the clone in install info, and any failure during those steps hands the clone id and
 * target path to rollbackInstall before rethrowing.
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
import argo.install.common.util.PropertyUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.util.VelaKeyFileUtil;
import argo.install.common.vo.installinfo.Server;

/**
 * Argo 서버 Clone을 수행하는 클래스<br>
 */

public class ArgoServerCloneInstaller extends ArgoInstaller {

    /**
     * 
     * @param installCommandType 작업구분자
     * @param installServerType 서버타입
     */
    public ArgoServerCloneInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {

        super(installCommandType, installServerType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        String srcServerId = readNextArgument("SERVER_ID");
        // The source port is not a command argument; it is looked up from install info, so only
        // three arguments are read, in the order getRequiredArgumentNames lists them.
        String srcServicePort = InstallInfoUtil.getServicePort(srcServerId);
        String cloneServerId = readNextArgument("CLONE_SERVER_ID");
        String cloneServicePort = readNextArgument("CLONE_SERVICE_PORT");
        Server srcServer = InstallInfoUtil.getServer(srcServerId);

        if (InstallInfoUtil.existsServer(srcServerId) == false) {
            throw new ArgoException(srcServerId + " doesn't exist.");
        }
        String srcInstallPath = srcServer.getPath();

        // Both ports go through one isNumeric call, so a bad stored source port is rejected with
        // the same message as a bad clone port.
        if (StringUtil.isNumeric(srcServicePort, cloneServicePort) == false) {
            throw new ArgoException("Service Port should be numeric");
        }

        if (FileUtil.exists(srcInstallPath) == false) {
            throw new ArgoException(srcInstallPath + " doesn't exist.");
        }

        // The clone root comes from the "<serverType>.install-root-path.default" setting, with the
        // source's parent directory passed as the fallback. For example, with the source at
        // /engn/servers/tom1_8080 and no setting, the clone lands under /engn/servers, in the
        // directory named by getTargetDirName for the clone id and port.
        String cloneInstallRootPath = InstallConfigUtil.getProperty(getServerType() + ".install-root-path.default", FileUtil
                .getParentPath(srcInstallPath));
        String targetPath = FileUtil.getConcatPath(cloneInstallRootPath, getTargetDirName(cloneServerId, cloneServicePort));

        if (InstallInfoUtil.existsServer(cloneServerId) == true) {
            throw new ArgoException(cloneServerId + " already exists.");
        }

        if (FileUtil.exists(targetPath) == true) {
            throw new ArgoException(targetPath + " already exists.");
        }

        // The service check runs only when service mode is on for the LENA home, so on other
        // setups an existing service name never blocks the clone.
        if (WindowUtil.isServiceMode(EnvUtil.getLenaHome()) && WindowUtil.isExistService(cloneServerId) == true) {
            throw new ArgoException(cloneServerId + " is already registered service.");
        }

        try {
            startProgress();

            FileUtil.copyDirectory(srcInstallPath, targetPath, getCloneExcludeFileFilter(srcInstallPath));
            // Pid files carried over from the source are removed so the clone does not start out
            // with the source's process id files.
            FileUtil.deleteFilesByWildcard(targetPath, "*.pid");

            // The JVM route is derived from the clone port rather than copied from the source, so
            // the clone gets its own route value and key file.
            String jvmRoute = SystemUtil.getDefaultJvmRoute(cloneServicePort);

            if (SystemUtil.isWindows()) {
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVER_ID", cloneServerId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVICE_PORT", cloneServicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariableWithoutException(FileUtil.getConcatPath(targetPath, "env.bat"), "JVM_ROUTE", jvmRoute);
            }
            else {
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVER_ID", cloneServerId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVICE_PORT", cloneServicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariableWithoutException(FileUtil.getConcatPath(targetPath, "env.sh"), "JVM_ROUTE", jvmRoute);
            }

            // session.conf is optional; when it exists its server.name is changed to the clone id,
            // otherwise this step is skipped.
            if (FileUtil.exists(FileUtil.getConcatPath(targetPath, "conf", "session.conf")) == true) {
                PropertyUtil.setProperty(FileUtil.getConcatPath(targetPath, "conf", "session.conf"), "server.name", cloneServerId);
            }

            if (WindowUtil.isServiceMode(EnvUtil.getLenaHome()) == true) {
                registerService(targetPath, "service");
            }

            VelaKeyFileUtil.generateKeyFileForArgo(targetPath, jvmRoute);
            // The source's version is passed along, so the clone is recorded with the same version
            // as the server it was copied from.
            addInstallInfo(cloneServerId, cloneServicePort, targetPath, srcServer.getVersion());
        }
        catch (Throwable e) {
            // Every Throwable, Errors included, triggers rollback with the clone id and target
            // path and is rethrown wrapped in ArgoException.
            rollbackInstall(cloneServerId, targetPath);
            throw new ArgoException(e);
        }
        finally {
            stopProgress();
        }

        // Result values are added only after a successful clone, since any failure has already
        // thrown out of the try block.
        addResultValue("SERVER_ID", srcServerId);
        addResultValue("SERVICE_PORT", srcServicePort);
        addResultValue("CLONE_SERVER_ID", cloneServerId);
        addResultValue("CLONE_SERVICE_PORT", cloneServicePort);
        addResultValue("INSTALL_PATH", targetPath);
    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID means business code of system and its number of letter is from 3 to 5. ");
        SystemUtil.printlnToConsole("|    ex : tom1, tc01, svr01                                                           ");
        SystemUtil.printlnToConsole("| 2. CLONE_SERVER_ID is clone target server's id                                      ");
        SystemUtil.printlnToConsole("|    ex : tom2, tc02, svr02                                                           ");
        SystemUtil.printlnToConsole("| 3. CLONE_SERVICE_PORT is the target server's port number used by HTTP Connector.    ");
        SystemUtil.printlnToConsole("|    ex : 8090                                                                        ");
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
