/*
 * Compress installer for LENA_WEB servers. It adds nothing and reuses
 * ApacheServerCompressInstaller's archive flow unchanged.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class LenaWebServerCompressInstaller extends ApacheServerCompressInstaller {
    public LenaWebServerCompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
