/*
 * Base installer that creates a new Argo server from the depot's module and template directories.
 * execute reads the server id, port, run user, install root and JVM route, falling back to
 * configured or environment defaults. It rejects a non-numeric port, a taken id, an existing
 * target directory, a root run user when root is not allowed, and an already registered Windows
 * service. It then builds the install directory, writes the env script, and calls the subclass
 * hook executeSublogic. After that it sets the sample application docBase, optionally registers a
 * service, generates a key file and records the server in install info, rolling back on any
 * failure.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.common.util.WindowUtil;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.util.VelaKeyFileUtil;

/**
 * Argo 서버 생성(설치)을 수행하는 추상 클래스<br>
 */

public abstract class ArgoServerCreateInstaller extends ArgoInstaller {

    /**
     * 
     * @param installCommandType 작업구분자
     * @param installServerType 서버타입
     */
    public ArgoServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {

        super(installCommandType, installServerType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        String serverId = readNextArgument("SERVER_ID");
        // Missing optional arguments take defaults from the "<serverType>.<key>" settings, for
        // example "<serverType>.service-port" for the port.
        String servicePort = readNextArgument("SERVICE_PORT", getDefaultValue(getServerType() + ".service-port"));
        String runUser = readNextArgument("RUN_USER", EnvUtil.getRunuser());
        String installRootPath = readNextArgument("INSTALL_ROOT_PATH", getDefaultValue(getServerType() + ".install-root-path"));
        // The default JVM route is derived from the port as read, before the numeric check below
        // runs.
        String jvmRoute = readNextArgument("JVM_ROUTE", SystemUtil.getDefaultJvmRoute(servicePort));
        String targetPath = FileUtil.getConcatPath(installRootPath, getTargetDirName(serverId, servicePort));

        if (StringUtil.isNumeric(servicePort) == false) {
            throw new ArgoException("Service Port should be numeric.");
        }

        if (InstallInfoUtil.existsServer(serverId) == true) {
            throw new ArgoException(serverId + " already exists.");
        }

        if (FileUtil.exists(targetPath) == true) {
            throw new ArgoException(targetPath + " already exists.");
        }

        // Only the literal user name "root" is checked, and it is refused only when the
        // environment does not allow root.
        if ("root".equals(runUser) == true && EnvUtil.isRootUserAllowed() == false) {
            throw new ArgoException(getServerType() + " can't run as root user.");
        }

        // The service check applies only when service mode is on for the LENA home.
        if (WindowUtil.isServiceMode(EnvUtil.getLenaHome()) == true && WindowUtil.isExistService(serverId) == true) {
            throw new ArgoException(serverId + " is already registered service.");
        }

        try {
            startProgress();

            // The module directory is copied first and the server-type template directory second,
            // onto the same target, so template files are laid over the module files.
            FileUtil.copyDirectory(FileUtil.getConcatPath(getDepotPath(), "module"), targetPath);
            FileUtil.copyDirectory(FileUtil.getConcatPath(getDepotPath(), "template", getDefaultValue(getServerType() + ".template.dirname")), targetPath);

            if (SystemUtil.isIBMJdk() == true) {
                // On an IBM JDK, the IBM-specific setenv.sh variant is copied over the regular
                // one.
                FileUtil.copyFile(FileUtil.getConcatPath(targetPath, "bin", "setenv.sh.ibmjdk"), FileUtil.getConcatPath(targetPath, "bin", "setenv.sh"));
            }

            if (SystemUtil.isWindows() == true) {
                // On Windows, the Windows logging.properties variant is copied over the regular
                // one, and env.bat is edited instead of env.sh.
                FileUtil.copyFile(FileUtil.getConcatPath(targetPath, "conf", "logging.properties.win"), FileUtil.getConcatPath(targetPath, "conf", "logging.properties"));

                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "JAVA_HOME", EnvUtil.getUserJavahome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "LENA_HOME", EnvUtil.getLenaHome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVER_ID", serverId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVICE_PORT", servicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "WAS_USER", runUser);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "JVM_ROUTE", jvmRoute);
            }
            else {
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "JAVA_HOME", EnvUtil.getUserJavahome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "LENA_HOME", EnvUtil.getLenaHome());
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVER_ID", serverId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVICE_PORT", servicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "WAS_USER", runUser);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "JVM_ROUTE", jvmRoute);
            }

            // Both variant files are deleted on every platform after any copy above, so the
            // installed server never keeps them.
            FileUtil.delete(FileUtil.getConcatPath(targetPath, "bin", "setenv.sh.ibmjdk"));
            FileUtil.delete(FileUtil.getConcatPath(targetPath, "conf", "logging.properties.win"));

            // The subclass hook runs after the env script is written and before service
            // registration. An exception from it triggers the rollback below.
            executeSublogic(targetPath);
            setSampleApplicationDocBase(targetPath);

            if (WindowUtil.isServiceMode(EnvUtil.getLenaHome()) == true) {
                registerService(targetPath, "service");
            }

            VelaKeyFileUtil.generateKeyFileForArgo(targetPath, jvmRoute);
            addInstallInfo(serverId, servicePort, targetPath);
        }
        catch (Throwable e) {
            // Any Throwable removes the new server id and target path through rollbackInstall, and
            // the error is rethrown wrapped in ArgoException.
            rollbackInstall(serverId, targetPath);
            throw new ArgoException(e);
        }
        finally {
            stopProgress();
        }

        // Result values are added only on success; the JVM route is not among them.
        addResultValue("SERVER_ID", serverId);
        addResultValue("SERVICE_PORT", servicePort);
        addResultValue("RUN_USER", runUser);
        addResultValue("INSTALL_PATH", targetPath);
    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID means business code of system and its number of letter is from 3 to 5. ");
        SystemUtil.printlnToConsole("|    ex : lean_8180, lena01                                                           ");
        SystemUtil.printlnToConsole("| 2. SERVICE_PORT is the port number used by HTTP Connector.                          ");
        SystemUtil.printlnToConsole("|    ex : 8180                                                                        ");
        SystemUtil.printlnToConsole("| 3. RUN_USER is user running LENA Server                                             ");
        SystemUtil.printlnToConsole("|    ex : lena, wasadm                                                                ");
        SystemUtil.printlnToConsole("| 4. INSTALL_ROOT_PATH is is server root directory in filesystem.                     ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lena/1.3/servers                                                   ");
        SystemUtil.printlnToConsole("| 5. JVM_ROUTE is the name of a balanced worker for web-server.                       ");
        SystemUtil.printlnToConsole("|    ex : host1_8180                                                                  ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[] { "SERVER_ID", "SERVICE_PORT" };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[] { "RUN_USER", "INSTALL_ROOT_PATH", "JVM_ROUTE" };
    }

    /**
     * Server-type specific installation step. It receives the populated target directory and runs
     * inside execute's try block, so its failures roll back the whole install.
     */
    protected abstract void executeSublogic(String targetPath);
}
