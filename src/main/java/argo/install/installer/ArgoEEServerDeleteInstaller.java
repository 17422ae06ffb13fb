/*
 * Argo EE delete installer; it inherits all deletion behaviour from ArgoServerDeleteInstaller and
 * only forwards the command and server type.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

/**
 * Argo EE Server Delete Installer
 * 
 */
public class ArgoEEServerDeleteInstaller extends ArgoServerDeleteInstaller {
    public ArgoEEServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
