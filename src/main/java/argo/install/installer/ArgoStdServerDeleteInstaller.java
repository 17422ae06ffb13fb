/*
 * Delete installer for standard servers. It adds nothing and takes the whole delete flow from
 * ArgoServerDeleteInstaller; InstallerMapper returns it for LENA_SE DELETE.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class ArgoStdServerDeleteInstaller extends ArgoServerDeleteInstaller {
    public ArgoStdServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
