/*
 * Removes an installed Apache server. It looks up the install path from the install info,
 * unregisters the server's OS service, deletes the directory and then drops the install info
 * record, reporting the id and the deleted path.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

public class ApacheServerDeleteInstaller extends ArgoInstaller {


    public ApacheServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }


    @Override
    public void execute() {

        String serverId = this.readNextArgument("SERVER_ID");
        String targetPath = InstallInfoUtil.getServerInstallPath(serverId);
        // A blank path from the install info is treated as an unknown server id.
        if (StringUtil.isBlank(targetPath)) {
            throw new ArgoException(serverId + " doesn't exist.");
        }

        try {

            this.startProgress();

            //1)delete OS service
            try {
                // Service removal runs first, while targetPath still exists, and any Exception
                // from it is ignored so that the directory and the record are still removed.
                this.deleteService(targetPath, "service");
            } catch (Exception e) { }

            //2)delete directory
            FileUtil.delete(targetPath);

            //3)delete install info
            InstallInfoUtil.removeInstallInfo(serverId);

        } catch (Exception e) {
            // The record is removed last, so if deleting the directory throws, the server stays
            // registered; nothing is rolled back here.
            throw new ArgoException(e);
        } finally {
            this.stopProgress();
        }

        this.addResultValue("SERVER_ID", serverId);
        this.addResultValue("DELETE_PATH", targetPath);

    }

    @Override
    protected void showUsage() {

        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID : Server'id to delete                                                  ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");

    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[] {
                "SERVER_ID"
        };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[0];
    }
}
