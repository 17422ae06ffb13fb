/*
 * Clone installer for standard servers. It adds nothing and inherits the whole clone flow;
 * InstallerMapper returns it for LENA_SE CLONE.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class ArgoStdServerCloneInstaller extends ArgoServerCloneInstaller {
    public ArgoStdServerCloneInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
