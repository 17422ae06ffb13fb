/*
 * Entry point of the installer: it reads the node type from release information, picks an
 * installer for the command and server type, runs it and ends through SystemUtil.exit with a
 * status and message. Exit code 0 marks success and carries the installer's result map. Code 2
 * marks an InstallAbortException, and code 1 marks a usage error or any other throwable, whose
 * stack trace is printed first. showUsage prints examples plus the valid commands and server types
 * for the node type.
 */
package argo.install;

import argo.install.common.exception.InstallAbortException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.LogUtil;
import argo.install.common.util.ReleaseInfoUtil;
import argo.install.common.util.SystemUtil;
import argo.install.installer.Installer;
import argo.install.installer.InstallerMapper;

import java.util.Map;

public class Main {
    public static void main(String[] args) {
        // This runs before the argument check, so it happens even when only the usage text is
        // shown.
        SystemUtil.checkWindowsServiceFile();

        String nodeType = ReleaseInfoUtil.getNodeType();

        if(args.length < 2) {
            showUsage(nodeType);
            SystemUtil.exit(1, "Fail", "Invalid Command");
        }

        String command = args[0];
        String serverType = args[1];

        try {
            // The log file is set before the installer is looked up, so it is in place for both
            // lookup and execution.
            LogUtil.setLogFilePath(FileUtil.getConcatPath(EnvUtil.getLogHome(), "installer.log"));

            Installer installer = InstallerMapper.getInstaller(command, serverType, nodeType);
            // The whole args array is passed, including the command and server type at indexes 0
            // and 1.
            Map<String, String> result = installer.execute(args);

            SystemUtil.exit(0, "Success", command + " succeeded", result);
        } catch (InstallAbortException e) {
            SystemUtil.exit(2, "Abort", e.getMessage());
        } catch (Throwable e) {
            SystemUtil.printStackTrace(e);
            SystemUtil.exit(1, "Fail", e.getMessage());
        }
    }

    private static void showUsage(String nodeType) {
        SystemUtil.printlnToConsole();
        SystemUtil.printlnToConsole("Usage : install.sh <COMMAND> <SERVER_TYPE>");
        SystemUtil.printlnToConsole();

        // "lena-cloud" matches both this check and the next one, so it shows the web example and
        // the server examples.
        if(nodeType.equals("lena-web") ||
                nodeType.equals("lena-cloud")) {
            SystemUtil.printlnToConsole("Examples : install.sh " + InstallCommandType.CREATE.getCommand() + " " + InstallServerType.LENA_WEB.getServerType() +
                    "\t# Create " + InstallServerType.LENA_WEB.getDesc());
        }
        if(nodeType.equals("lena-enterprise") ||
                nodeType.equals("lena-exclusive") ||
                nodeType.equals("lena-standard") ||
                nodeType.equals("lena-cloud")) {
            SystemUtil.printlnToConsole("Examples : install.sh " + InstallCommandType.CREATE.getCommand() + " " + InstallServerType.LENA_SE.getServerType() +
                    "\t# Create " + InstallServerType.LENA_SE.getDesc());
            SystemUtil.printlnToConsole("Examples : install.sh " + InstallCommandType.CLONE.getCommand() + " " + InstallServerType.LENA_SE.getServerType() +
                    "\t# Clone " + InstallServerType.LENA_SE.getDesc());
            SystemUtil.printlnToConsole("Examples : install.sh " + InstallCommandType.DELETE.getCommand() + " " + InstallServerType.LENA_SE.getServerType() +
                    "\t# Delete " + InstallServerType.LENA_SE.getDesc());
            SystemUtil.printlnToConsole("Examples : install.sh " + InstallCommandType.CREATE.getCommand() + " " + InstallServerType.LENA_MANAGER.getServerType() +
                    "\t# Create " + InstallServerType.LENA_MANAGER.getDesc());
        }

        SystemUtil.printlnToConsole();
        SystemUtil.printlnToConsole("<COMMAND> is one of the following:");
        SystemUtil.printlnToConsole(InstallCommandType.getCommands(nodeType));

        SystemUtil.printlnToConsole("<SERVER_TYPE> is one of the following:");
        SystemUtil.printlnToConsole(InstallServerType.getServerTypes(nodeType));
    }
}
