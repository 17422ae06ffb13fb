/*
 * Deletes a session server by id: the install path is looked up from the install records, then the
 * service is removed, then the directory is deleted, and finally the record is dropped. Nothing
 * changes if the id has no recorded path, and results are returned only after a successful run.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

public class ArgoSessionServerDeleteInstaller extends ArgoInstaller {
    public ArgoSessionServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
    @Override
    public void execute() {
        String serverId = readNextArgument("SERVER_ID");

        String targetPath = InstallInfoUtil.getServerInstallPath(serverId);
        // An empty or missing path counts as an unknown id, and the command fails before progress
        // output starts.
        if (StringUtil.isBlank(targetPath)) {
            throw new ArgoException(serverId + " doesn't exist.");
        }

        try {
            startProgress();

            try {
                // Service removal is best effort: its exception is discarded so that a server
                // without a working service can still be deleted.
                deleteService(targetPath, "service");
            } catch (Exception e) {
                // a failure to remove the service does not stop the deletion
            }


            // The directory is deleted before the record is removed; a failed delete leaves the
            // record in place and lets a later run retry.
            FileUtil.delete(targetPath);
            InstallInfoUtil.removeInstallInfo(serverId);
        } catch (Exception e) {
            // Failures in the delete or the record removal are rethrown wrapped, while finally
            // still stops the progress display.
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
