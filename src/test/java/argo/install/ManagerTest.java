/*
 * Creates and deletes the manager module through install.sh. It also runs the Modify program's
 * password reset against a ManagerStandIn that listens on the manager's port. The reset is checked
 * while that listener answers, after it stops, and in a home with no manager installed.
 */
package argo.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.install.InstallHome.Result;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import manager.ManagerStandIn;

import org.junit.jupiter.api.Test;

class ManagerTest extends InstallHome {
    private static int freePort() throws Exception {
        // Binding port 0 makes the OS choose a free port, which is read and then released when the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Result resetPassword(String userId, String password) throws Exception {
        // The arguments are modify, the action path, then the user id and the new password.
        return java("argo.install.Modify", "modify", "/manager/password/reset", userId, password);
    }

    @Test
    void createThenDeleteLenaManager() throws Exception {
        // The second port is written to manager.conf as dataudp.port, as the check below shows.
        assertEquals(0, install("create", "lena-manager", "17700", "16200").exitCode);

        String env = read("bin", "env-manager.sh");
        assertTrue(env.contains("\nSERVER_ID=lena-manager\n"), env);
        assertTrue(env.contains("\nSERVICE_PORT=17700\n"), env);
        assertTrue(env.contains("\nINSTALL_PATH=" + path("modules", "lena-manager") + "\n"), env);
        assertTrue(Files.exists(path("modules", "lena-manager", "lib", "ENGINE.txt")));
        assertTrue(read("repository", "conf", "manager.conf").contains("server.name=lena-manager\n\n# port that receives the monitoring datagrams\ndataudp.port=16200\n"));

        // Delete removes the env script, manager.conf and the module directory.
        Result deleted = install("delete", "lena-manager");
        assertEquals(0, deleted.exitCode, deleted.toString());
        assertTrue(Files.notExists(path("bin", "env-manager.sh")));
        assertTrue(Files.notExists(path("repository", "conf", "manager.conf")));
        assertTrue(Files.notExists(path("modules", "lena-manager")));
    }

    @Test
    void modifyResetsThePasswordThroughTheManager() throws Exception {
        int port = freePort();
        assertEquals(0, install("create", "lena-manager", String.valueOf(port)).exitCode);
        // ManagerStandIn is started on the same port and user given at creation, so Modify has
        // something to reach.
        ManagerStandIn manager = new ManagerStandIn(port, "admin");
        try {
            Result reset = resetPassword("admin", "Passw0rd!x");
            assertEquals(0, reset.exitCode, reset.toString());
            // The password is read back from ManagerStandIn to show that the request arrived.
            assertEquals("Passw0rd!x", manager.getPassword("admin"));

            // Rejections from the manager come back as exit 1, with the reason quoted in the
            // output.
            Result weak = resetPassword("admin", "password1");
            assertEquals(1, weak.exitCode);
            assertTrue(weak.output.contains("Fail to reset password. 'the password breaks the password rules'"), weak.output);

            Result unknown = resetPassword("bob", "Passw0rd!x");
            assertEquals(1, unknown.exitCode);
            assertTrue(unknown.output.contains("Fail to reset password. 'unknown user'"), unknown.output);
        } finally {
            manager.stop();
        }

        // Once it has stopped, nothing answers on the port, so Modify reports that the manager may
        // not be alive.
        Result silent = resetPassword("admin", "Passw0rd!y");
        assertEquals(1, silent.exitCode);
        assertTrue(silent.output.contains("Fail to reset password. Check if manager is alive."), silent.output);
    }

    @Test
    void modifyRefusesWithoutManager() throws Exception {
        // The fresh home has no manager, so Modify refuses with its own message.
        Result result = resetPassword("admin", "Passw0rd!x");

        assertEquals(1, result.exitCode);
        assertTrue(result.output.contains("manager is not installed in this node."), result.output);
    }
}
