/*
 * Removes the manager installation recorded in install info. It fails if no install path is
 * registered, then tries to delete the Windows service and ignores any error. It deletes the
 * target directory, the *-manager* scripts in <home>/bin and manager.conf, and then the install
 * record. It reports SERVER_ID and DELETE_PATH only on success.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.StringUtil;

public class ArgoManagerDeleteInstaller extends ArgoInstaller
{
    public ArgoManagerDeleteInstaller(InstallCommandType installCommandType,
            InstallServerType installServerType)
    {
        super(installCommandType, installServerType);
    }

    @Override
    public void execute()
    {
        String serverId = getServerType();
        // A blank path means no manager is registered, and the delete stops before the progress
        // bar starts.
        String targetPath = InstallInfoUtil.getServerInstallPath(serverId);

        if (StringUtil.isBlank(targetPath))
        {
            throw new ArgoException(serverId + " doesn't exist.");
        }

        try
        {
            startProgress();

            // Any failure here is ignored, so a missing or already removed service does not block
            // removing the files.
            try
            {
                deleteService(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin") ,"service-manager");
            } catch (Exception e)
            {
                // do nothing
            }

            FileUtil.delete(targetPath);
            FileUtil.deleteFilesByWildcard(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin"), new String[]{
                    "*-manager*.sh", "*-manager*.bat"
            });
            FileUtil.delete(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "repository", "conf", "manager.conf"));

            // The record is removed only after the files are gone, so a failed file delete leaves
            // the record in place.
            InstallInfoUtil.removeInstallInfo(serverId);
        }
        catch (Exception e)
        {
            throw new ArgoException(e);
        }
        finally
        {
            stopProgress();
        }

        // result
        addResultValue("SERVER_ID", serverId);
        addResultValue("DELETE_PATH", targetPath);
    }

    @Override
    protected void showUsage()
    {
    }

    /**
     * With no argument names, only the two base arguments are accepted, and the base class calls
     * the empty showUsage.
     */
    @Override
    protected String[] getRequiredArgumentNames()
    {
        return new String[] {};
    }

    @Override
    protected String[] getOptionalArgumentNames()
    {
        return new String[] {};
    }
}
