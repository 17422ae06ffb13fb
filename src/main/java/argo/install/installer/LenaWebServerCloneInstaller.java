/*
 * Clone installer for LENA_WEB servers. It adds nothing and reuses ApacheServerCloneInstaller's
 * clone flow unchanged.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class LenaWebServerCloneInstaller extends ApacheServerCloneInstaller {
    public LenaWebServerCloneInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }
}
