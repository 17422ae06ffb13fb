/*
 * Creates the manager installation, with all validation done before anything touches the disk. It
 * reads SERVICE_PORT, MONITORING_PORT and RUN_USER in that order, then checks the port, any
 * existing record or directory, root use and service registration. The install stage copies the
 * module and template into the target path and the bin and conf trees into the home directory. It
 * then writes five variables into the env-manager script, sets dataudp.port in manager.conf, and
 * backs up and removes the existing database directory. Finally it registers a Windows service
 * when in service mode and records the install; any failure in that stage triggers rollbackInstall
 * and is rethrown as an ArgoException.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.common.util.WindowUtil;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.HsqlDbUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.PropertyUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

import java.io.File;

public class ArgoManagerCreateInstaller extends ArgoInstaller
{
    public ArgoManagerCreateInstaller(InstallCommandType installCommandType,
            InstallServerType installServerType)
    {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute()
    {
        // The server ID is the server type itself, so the existsServer check below allows one
        // manager per install-info registry.
        String serverId = getServerType();
        // The order of the reads must match getRequiredArgumentNames followed by
        // getOptionalArgumentNames; a missing argument takes the configured default (7700 and
        // 16100 unless overridden).
        String servicePort = readNextArgument("SERVICE_PORT", getDefaultValue(getServerType() + ".service-port"));
        String monitoringPort = readNextArgument("MONITORING_PORT", getDefaultValue(getServerType() + ".monitoring-port"));
        String runUser = readNextArgument("RUN_USER", EnvUtil.getRunuser());
        // The target path always comes from the defaults and is never an argument.
        String targetPath = getDefaultValue(getServerType() + ".target-path");

        // stage validation
        if (!StringUtil.isNumeric(servicePort))
        {
            throw new ArgoException("Service Port should be numeric.");
        }

        if (InstallInfoUtil.existsServer(serverId))
        {
            throw new ArgoException(serverId + " already exists.");
        }

        if (FileUtil.exists(targetPath))
        {
            throw new ArgoException(targetPath + " already exists.");
        }

        // Root is rejected unless EnvUtil.isRootUserAllowed() permits it; any other user passes.
        if("root".equals(runUser))
        {
            if(!EnvUtil.isRootUserAllowed())
            {
                throw new ArgoException(getServerType() + " can't run as root user.");
            }
        }

        // The Windows service name is the ID and port joined by an underscore, for example
        // "<type>_7700".
        String serviceId = serverId.concat("_").concat(servicePort);
        if(WindowUtil.isServiceMode(EnvUtil.getLenaHome()) && WindowUtil.isExistService(serviceId))
        {
            throw new ArgoException(serviceId + " is already registered service.");
        }

        // execute
        try
        {
            startProgress();

            // The module tree is copied first, then the chosen template directory is copied on top
            // of it into the same target.
            FileUtil.copyDirectory(FileUtil.getConcatPath(getDepotPath(), "module"), targetPath);
            FileUtil.copyDirectory(
                    FileUtil.getConcatPath(getDepotPath(), "template",
                            getDefaultValue(getServerType() + ".template.dirname")), targetPath);

            // copy bin directory
            FileUtil.copyDirectory(FileUtil.getConcatPath(getDepotPath(), "bin"), FileUtil.getConcatPath(
                    EnvUtil.getLenaHome(), "bin"));

            // copy conf directory
            FileUtil.copyDirectory(FileUtil.getConcatPath(getDepotPath(), "conf"),
                    FileUtil.getConcatPath(EnvUtil.getLenaHome(), "repository", "conf"));

            // When SystemUtil.isIBMJdk() holds, the setenv.sh.ibmjdk file already copied into the
            // target replaces setenv.sh.
            if (SystemUtil.isIBMJdk())
            {
                FileUtil.copyFile(FileUtil.getConcatPath(targetPath, "bin", "setenv.sh.ibmjdk"),
                        FileUtil.getConcatPath(targetPath, "bin", "setenv.sh"));
            }

            // Update Manager Service Environment Variables
            if(SystemUtil.isWindows())
            {
                // JAVA_HOME
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.bat"),
                        "JAVA_HOME", EnvUtil.getUserJavahome());

                // SERVER_ID
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.bat"),
                        "SERVER_ID", serverId);

                // SERVICE_PORT
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.bat"),
                        "SERVICE_PORT", servicePort);

                // INSTALL_PATH
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.bat"),
                        "INSTALL_PATH", targetPath);

                // WAS_USER
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.bat"),
                        "WAS_USER", runUser);
            }
            else
            {
                // JAVA_HOME
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.sh"),
                        "JAVA_HOME", EnvUtil.getUserJavahome());

                // SERVER_ID
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.sh"),
                        "SERVER_ID", serverId);

                // SERVICE_PORT
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.sh"),
                        "SERVICE_PORT", servicePort);

                // INSTALL_PATH
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.sh"),
                        "INSTALL_PATH", targetPath);

                // WAS_USER
                FileUtil.setShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "env-manager.sh"),
                        "WAS_USER", runUser);
            }

            // Update Manager Config File
            PropertyUtil.setProperty(
                    FileUtil.getConcatPath(EnvUtil.getLenaHome(), "repository", "conf", "manager.conf"),
                    "dataudp.port", monitoringPort);

            // An existing database directory is copied to "<dir>_bak_<timestamp>" and then
            // deleted, so the new manager starts without it while the old data is kept.
            if(FileUtil.exists(HsqlDbUtil.getDbDirPath()))
            {
                FileUtil.copyDirectory(HsqlDbUtil.getDbDirPath(), HsqlDbUtil.getDbDirPath() + "_bak_" + SystemUtil.getTimestamp());
                FileUtil.delete(HsqlDbUtil.getDbDirPath());
            }

            // Service registration runs the service-manager script in <home>/bin and fails the
            // install on a non-zero exit code.
            if(WindowUtil.isServiceMode(EnvUtil.getLenaHome()))
            {
                registerService(FileUtil
                        .getConcatPath(EnvUtil.getLenaHome(), "bin"), "service-manager");
            }

            // The install record is written last, so it exists only after every earlier step has
            // succeeded.
            addInstallInfo(serverId, servicePort, targetPath);
        }
        catch (Throwable e)
        {
            // Rollback deletes the target path and removes the record if one was made; the
            // original error is wrapped and rethrown.
            rollbackInstall(serverId, targetPath);
            throw new ArgoException(e);
        }
        finally
        {
            // Runs on success and failure alike, so the text-mode progress bar never keeps
            // running.
            stopProgress();
        }

        // result
        addResultValue("SERVER_ID", serverId);
        addResultValue("SERVICE_PORT", servicePort);
        addResultValue("MONITORING_PORT", monitoringPort);
        addResultValue("INSTALL_PATH", targetPath);
    }

    /**
     * Returns false when the path already exists or when creation throws (the message is printed);
     * otherwise it returns File.mkdir's result.
     */
    private boolean mkdir(String path)
    {
        try
        {
            if (FileUtil.exists(path))
            {
                return false;
            }

            return new File(path).mkdir();
        }
        catch (Exception e)
        {
            SystemUtil.printlnToConsole(e.getMessage());
            return false;
        }
    }

    @Override
    protected void showUsage()
    {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVICE_PORT is the port number used by Manager.                                 ");
        SystemUtil.printlnToConsole("|    ex : 7700                                                                        ");
        SystemUtil.printlnToConsole("| 2. MONITORING_PORT is the port number used by Manager for monitoring.               ");
        SystemUtil.printlnToConsole("|    ex : 16100                                                                       ");
        SystemUtil.printlnToConsole("| 3. RUN_USER is user running LENA Manager.                                           ");
        SystemUtil.printlnToConsole("|    ex : lena, wasadm                                                                ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames()
    {
        // Array positions set the order in which arguments are read, and the array lengths set the
        // accepted argument count.
        return new String[] { "SERVICE_PORT" };
    }

    @Override
    protected String[] getOptionalArgumentNames()
    {
        return new String[] { "MONITORING_PORT", "RUN_USER" };
    }
}
