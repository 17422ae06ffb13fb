/*
 * Create installer returned for LENA_SESSION servers. It inherits the whole create flow and adds
 * nothing in the type-specific sub-logic step.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class ArgoSessionServerCreateInstaller extends ArgoServerCreateInstaller {
    public ArgoSessionServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    protected void executeSublogic(String targetPath) {
        // nothing to do
    }
}
