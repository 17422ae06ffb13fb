/*
 * Uncompress installer for LENA_WEB servers. It adds nothing and reuses
 * ApacheServerUncompressInstaller's restore flow unchanged.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class LenaWebServerUncompressInstaller extends ApacheServerUncompressInstaller {
    public LenaWebServerUncompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
