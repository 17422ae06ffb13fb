/*
 * Turns a command name, a server-type name and a node type into the installer object that carries
 * out the command. Both names are resolved to enum values first, and any lookup failure is
 * reported as one error. The pair is then refused unless both the server type and the command list
 * the node type. Finally a nested switch picks the concrete class, and any pair it does not map
 * ends in an exception, so callers never receive null.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;

public class InstallerMapper {

    /**
     * Returns a new installer on each call and throws ArgoException for bad names, a disallowed
     * node type or an unmapped combination.
     */
    public static Installer getInstaller(String command, String serverType, String nodeType) {
        InstallServerType installServerType = null;
        InstallCommandType installCommandType = null;

        try {
            installServerType = InstallServerType.getInstallServerType(serverType);
            // The command is upper-cased before the enum lookup, so "create" and "CREATE" both
            // resolve; an unknown name or a null command throws and is wrapped below.
            installCommandType = InstallCommandType.valueOf(command.toUpperCase());
        } catch (Throwable e) {
            throw new ArgoException("There is no matching installer. Check the arguments", e);
        }

        // Both the server type and the command must list the node type; if either does not, the
        // request is refused before any installer is built.
        if (!installServerType.getNodeType().contains(nodeType) || !installCommandType.getNodeType().contains(nodeType)) {
            throw new ArgoException("This LENA version can not " + command + " " + serverType + " .");
        }

        // an unmatched command falls through to the next server type's mapping
        switch (installServerType) {
            // LENA_WEB maps to the LenaWeb installers, which extend the Apache ones, so web
            // servers reuse Apache's create, clone, delete, compress and uncompress logic.
            case LENA_WEB:
                switch (installCommandType) {
                    case CREATE:
                        return new LenaWebServerCreateInstaller(installCommandType, installServerType);
                    case CLONE:
                        return new LenaWebServerCloneInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new LenaWebServerDeleteInstaller(installCommandType, installServerType);
                    case COMPRESS:
                        return new LenaWebServerCompressInstaller(installCommandType, installServerType);
                    case UNCOMPRESS:
                        return new LenaWebServerUncompressInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            case APACHE_SERVER:
                switch (installCommandType) {
                    case CREATE:
                        return new ApacheServerCreateInstaller(installCommandType, installServerType);
                    case CLONE:
                        return new ApacheServerCloneInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new ApacheServerDeleteInstaller(installCommandType, installServerType);
                    case COMPRESS:
                        return new ApacheServerCompressInstaller(installCommandType, installServerType);
                    case UNCOMPRESS:
                        return new ApacheServerUncompressInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            case LENA_SE:
                switch (installCommandType) {
                    case CREATE:
                        return new ArgoStdServerCreateInstaller(installCommandType, installServerType);
                    case CLONE:
                        return new ArgoStdServerCloneInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new ArgoStdServerDeleteInstaller(installCommandType, installServerType);
                    case COMPRESS:
                        // Standard and EE servers both compress through the shared
                        // ArgoServerCompressInstaller, while each has its own create, clone,
                        // delete and uncompress class.
                        return new ArgoServerCompressInstaller(installCommandType, installServerType);
                    case UNCOMPRESS:
                        return new ArgoStdServerUncompressInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            case LENA_EE:
                switch (installCommandType) {
                    case CREATE:
                        return new ArgoEEServerCreateInstaller(installCommandType, installServerType);
                    case CLONE:
                        return new ArgoEEServerCloneInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new ArgoEEServerDeleteInstaller(installCommandType, installServerType);
                    case COMPRESS:
                        return new ArgoServerCompressInstaller(installCommandType, installServerType);
                    case UNCOMPRESS:
                        return new ArgoEEServerUncompressInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            // Session servers support only CREATE and DELETE; for example, LENA_SESSION with CLONE
            // matches nothing here or in LENA_MANAGER and falls through to the final exception.
            case LENA_SESSION:
                switch (installCommandType) {
                    case CREATE:
                        return new ArgoSessionServerCreateInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new ArgoSessionServerDeleteInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            case LENA_MANAGER:
                switch (installCommandType) {
                    case CREATE:
                        return new ArgoManagerCreateInstaller(installCommandType, installServerType);
                    case DELETE:
                        return new ArgoManagerDeleteInstaller(installCommandType, installServerType);
                    default:
                        break;
                }
            default:
                break;
        }

        // Reached only when no nested case returned, meaning the type accepts the node type but
        // has no installer for this command.
        throw new ArgoException("There is no matching installer. Check the arguments");
    }
}
