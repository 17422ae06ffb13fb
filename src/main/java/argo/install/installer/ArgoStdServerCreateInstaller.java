/*
 * Create installer returned for LENA_SE servers. It inherits the whole create flow and turns the
 * type-specific sub-logic step, given the target path, into a no-op.
 */
package argo.install.installer;

import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class ArgoStdServerCreateInstaller extends ArgoServerCreateInstaller {
    public ArgoStdServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    @Override
    protected void executeSublogic(String targetPath) {
        // nothing to do
    }
}
