/*
 * Creates a new Apache server instance from a template. execute reads its arguments and fills in
 * defaults, then rejects a non-numeric port, an id already registered, an existing target
 * directory or a missing engine. It then copies the template into the target, writes the settings
 * into its env script, registers an OS service and records the install info. A failure in those
 * steps rolls back the server id and target path and is rethrown as ArgoException; result values
 * are added only on success.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

public class ApacheServerCreateInstaller extends ArgoInstaller {


    public ApacheServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute() {

        String serverId = this.readNextArgument("SERVER_ID");
        // SERVICE_PORT, WEB_SERVER_ENGINE_PATH and INSTALL_ROOT_PATH fall back to defaults keyed
        // by the server type, such as the type followed by .service-port.
        String servicePort = this.readNextArgument("SERVICE_PORT", this.getDefaultValue(this.getServerType() + ".service-port"));
        String runUser = this.readNextArgument("RUN_USER", EnvUtil.getRunuser());
        String apacheEnginePath = this.readNextArgument("WEB_SERVER_ENGINE_PATH", this.getDefaultValue(this.getServerType() + ".engine-path"));
        String installRootPath = this.readNextArgument("INSTALL_ROOT_PATH", this.getDefaultValue(this.getServerType() + ".install-root-path"));
        // The target directory name is built from both the id and the port, so this must follow
        // reading SERVICE_PORT; the default document root, targetPath plus htdocs, in turn depends
        // on targetPath.
        String targetPath = FileUtil.getConcatPath(installRootPath, this.getTargetDirName(serverId, servicePort));
        String documentRootPath = this.readNextArgument("DOCUMENT_ROOT_PATH", FileUtil.getConcatPath(targetPath, "htdocs"));

        // All checks run before startProgress and write nothing to disk, so a rejected request
        // needs no rollback.
        if (!StringUtil.isNumeric(servicePort)) {
            throw new ArgoException("Service Port should be numeric.");
        }

        if (InstallInfoUtil.existsServer(serverId)) {
            throw new ArgoException(serverId + " already exists.");
        }

        if (FileUtil.exists(targetPath)) {
            throw new ArgoException(targetPath + " already exists.");
        }

        // A blank engine path and one that does not exist are rejected with the same message.
        if(StringUtil.isBlank(apacheEnginePath) || !FileUtil.exists(apacheEnginePath))
            throw new ArgoException("Web Server Engine is not installed");

        try {

            // Progress starts here; the template copied next comes from the depot's template
            // directory named by the type's template.dirname default.
            this.startProgress();

            //1)Copy template to target path
            FileUtil.copyDirectory(FileUtil.getConcatPath(this.getDepotPath(), "template", this.getDefaultValue(this.getServerType() + ".template.dirname")), targetPath);

            //2)set property
            if (SystemUtil.isWindows()) {
                // Windows servers get their settings in env.bat and every other OS in env.sh, with
                // the same six variables in each; the compress installer later reads INSTALL_PATH
                // and DOC_ROOT back from env.sh.
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "ENGN_HOME", apacheEnginePath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVER_ID", serverId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "SERVICE_PORT", servicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "RUN_USER", runUser);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.bat"), "DOC_ROOT", documentRootPath);
            } else {
                // Non-Windows branch: the same six values go into env.sh.
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "ENGN_HOME", apacheEnginePath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVER_ID", serverId);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "SERVICE_PORT", servicePort);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "RUN_USER", runUser);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "INSTALL_PATH", targetPath);
                FileUtil.setShellVariable(FileUtil.getConcatPath(targetPath, "env.sh"), "DOC_ROOT", documentRootPath);
            }

            //3)OS service setup
                this.registerService(targetPath, "service");

            //4)add install info
            this.addInstallInfo(serverId, servicePort, targetPath);

        } catch (Throwable e) {
            // Rollback receives the id and path. Install info is added last, so a failure at any
            // earlier step leaves no record for the id.
            this.rollbackInstall(serverId, targetPath);
            throw new ArgoException(e);
        } finally {
            this.stopProgress();
        }

        // These keys are reported only when every step succeeded, because failures rethrow above.
        this.addResultValue("SERVER_ID", serverId);
        this.addResultValue("SERVICE_PORT", servicePort);
        this.addResultValue("RUN_USER", runUser);
        this.addResultValue("APACHE_ENGINE_PATH", apacheEnginePath);
        this.addResultValue("INSTALL_ROOT_PATH", installRootPath);
        this.addResultValue("INSTALL_PATH", targetPath);
        this.addResultValue("DOCUMENT_ROOT_PATH", documentRootPath);
    }

    @Override
    protected void showUsage() {

        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID means business code of system and its number of letter is from 3 to 5. ");
        SystemUtil.printlnToConsole("|    ex : webd-lena_7180, webd-lena, lena01                                           ");
        SystemUtil.printlnToConsole("| 2. SERVICE_PORT is the port number used by HTTP Connector.                          ");
        SystemUtil.printlnToConsole("|    ex : 7180                                                                        ");
        SystemUtil.printlnToConsole("| 3. RUN_USER is user running web-server                                              ");
        SystemUtil.printlnToConsole("|    ex : lenaw, webadm                                                               ");
        SystemUtil.printlnToConsole("| 4. APACHE_ENGINE_PATH is the path of Apache Server engine                           ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3                                                          ");
        SystemUtil.printlnToConsole("| 5. INSTALL_ROOT_PATH is is Apache Server root directory in filesystem.              ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3/servers                                                  ");
        SystemUtil.printlnToConsole("| 6. DOCUMENT_ROOT_PATH is is Apache Server's contents directory in filesystem.       ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3/servers/webd_lena_7180/htdocs                            ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        // Only SERVER_ID and SERVICE_PORT are required; the rest get defaults in execute.
        return new String[]{
                "SERVER_ID",
                "SERVICE_PORT"};
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[]{
                "RUN_USER",
                "APACHE_ENGINE_PATH",
                "INSTALL_ROOT_PATH",
                "DOCUMENT_ROOT_PATH",
        };
    }
}
