/*
 * Create installer for LENA_WEB servers. It keeps ApacheServerCreateInstaller's whole create flow
 * and replaces only the help text printed to the console, which describes six arguments with
 * web-server examples.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.SystemUtil;

public class LenaWebServerCreateInstaller extends ApacheServerCreateInstaller {
    public LenaWebServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    /**
     * Only the help text is overridden, so argument reading, validation and the order in which
     * arguments are consumed all stay with ApacheServerCreateInstaller.
     */
    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID means business code of system and its number of letter is from 3 to 5. ");
        SystemUtil.printlnToConsole("|    ex : webd-lena_7180, webd-lena, lena01                                           ");
        SystemUtil.printlnToConsole("| 2. SERVICE_PORT is the port number used by HTTP Connector.                          ");
        SystemUtil.printlnToConsole("|    ex : 7180                                                                        ");
        SystemUtil.printlnToConsole("| 3. RUN_USER is user running Web Server                                              ");
        SystemUtil.printlnToConsole("|    ex : lenaw, webadm                                                               ");
        SystemUtil.printlnToConsole("| 4. WEB_SERVER_ENGINE_PATH is the path of Web Server engine                          ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3/modules/lena-web                                         ");
        // The example install root and document root are paired: /engn001/lenaw/1.3/servers plus
        // the server id webd-lena_7180 gives the document-root example below.
        SystemUtil.printlnToConsole("| 5. INSTALL_ROOT_PATH is is Apache Server root directory in filesystem.              ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3/servers                                                  ");
        SystemUtil.printlnToConsole("| 6. DOCUMENT_ROOT_PATH is is Apache Server's contents directory in filesystem.       ");
        SystemUtil.printlnToConsole("|    ex : /engn001/lenaw/1.3/servers/webd-lena_7180                                   ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

}
