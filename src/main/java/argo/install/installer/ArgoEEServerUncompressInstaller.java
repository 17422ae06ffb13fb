/*
 * Argo EE uncompress installer; all extraction and setup come from ArgoServerUncompressInstaller,
 * with the command and server type passed through unchanged.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

/**
 * Argo EE Server Uncompress Installer 
 * 
 */
public class ArgoEEServerUncompressInstaller extends ArgoServerUncompressInstaller {

    public ArgoEEServerUncompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

}
