/*
 * Argo EE clone installer; it adds no behaviour and relies entirely on ArgoServerCloneInstaller,
 * passing its command and server type through.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

/**
 * Argo EE Server Clone Installer 
 * 
 */
public class ArgoEEServerCloneInstaller extends ArgoServerCloneInstaller {

    public ArgoEEServerCloneInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

}
