/*
 * Uncompress installer for standard servers. It adds nothing and inherits the full
 * restore-from-archive flow; InstallerMapper returns it for LENA_SE UNCOMPRESS.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class ArgoStdServerUncompressInstaller extends ArgoServerUncompressInstaller{
    public ArgoStdServerUncompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
