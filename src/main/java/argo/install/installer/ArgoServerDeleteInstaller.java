/*
 * Deletes an installed server, which is located only through its recorded install path. The id is
 * resolved before anything changes, and progress display starts only after that lookup succeeds.
 * Service removal, directory deletion and removal of the install record then run in that order,
 * and result values are added only on success.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

public class ArgoServerDeleteInstaller extends ArgoInstaller {
    public ArgoServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
    @Override
    public void execute() {
        String serverId = readNextArgument("SERVER_ID");

        String targetPath = InstallInfoUtil.getServerInstallPath(serverId);
        // A blank path means no install record exists, so the command fails before any progress
        // output or deletion.
        if (StringUtil.isBlank(targetPath)) {
            throw new ArgoException(serverId + " doesn't exist.");
        }

        try {
            startProgress();

            try {
                // Any exception here is swallowed, so a missing or broken service still lets the
                // files and the record be removed.
                deleteService(targetPath, "service");
            } catch (Exception e) {
                // a failure to remove the service does not stop the deletion
            }

            FileUtil.delete(targetPath);
            // The record is dropped only after the directory delete returns; if the delete throws,
            // the record survives and the id can be deleted again.
            InstallInfoUtil.removeInstallInfo(serverId);
        } catch (Exception e) {
            // Any failure, including from the record removal, is rethrown wrapped, and the finally
            // block still stops the progress display.
            throw new ArgoException(e);
        } finally{
            stopProgress();
        }

        addResultValue("SERVER_ID", serverId);
        addResultValue("DELETE_PATH", targetPath);
    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID : Server'id to delete                                                  ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[]{"SERVER_ID"};
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[]{};
    }
}
