/*
 * Delete installer for LENA_WEB servers. It adds nothing and reuses ApacheServerDeleteInstaller's
 * delete flow unchanged.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class LenaWebServerDeleteInstaller extends ApacheServerDeleteInstaller {
    public LenaWebServerDeleteInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
