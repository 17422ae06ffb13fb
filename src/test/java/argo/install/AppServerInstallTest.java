/*
 * Runs install.sh end to end on a copied home to create, delete, clone, compress and uncompress
 * servers. It then inspects the written env.sh, config files, generated keys, the install record
 * and the output of the Version program. Each test starts from the fresh home that InstallHome
 * copies, so servers made in one test never reach another. The expected route is recomputed here
 * from the fixed host name and the port, so it must match what the installer derives.
 */
package argo.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.install.InstallHome.Result;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AppServerInstallTest extends InstallHome {
    /** The first twelve hex digits of the host name's MD5, then twice the port reversed. */
    private static String jvmRoute(int port) throws Exception {
        // HOSTNAME is the value that run puts into the child's environment, so the installer
        // hashes the same string.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(InstallHome.HOSTNAME.getBytes(StandardCharsets.UTF_8));
        // For port 7100 the doubled port 14200 is reversed to "00241" and appended to the first
        // twelve hex digits.
        return HexFormat.of().formatHex(md5).substring(0, 12) + new StringBuilder(String.valueOf(port * 2)).reverse();
    }

    @Test
    void createLenaSe() throws Exception {
        // The fifth argument is the run user, which appears as WAS_USER.
        succeeds("create", "lena-se", "se1", "7100", "tester");

        String env = read("servers", "se1", "env.sh");
        assertEnv(env, "LENA_HOME", home);
        assertEnv(env, "SERVER_ID", "se1");
        assertEnv(env, "SERVICE_PORT", "7100");
        assertEnv(env, "INSTALL_PATH", path("servers", "se1"));
        assertEnv(env, "WAS_USER", "tester");
        assertEnv(env, "JVM_ROUTE", jvmRoute(7100));
        // Variant files named for another platform's JDK and for Windows must not end up in the
        // created server.
        assertTrue(Files.notExists(path("servers", "se1", "bin", "setenv.sh.ibmjdk")));
        assertTrue(Files.notExists(path("servers", "se1", "conf", "logging.properties.win")));
        // The ROOT context points at the shared application in the depot, not at a copy inside the
        // server.
        assertTrue(read("servers", "se1", "conf", "Catalina", "localhost", "ROOT.xml")
                .contains("docBase=\"" + path("depot", "lena-application", "ROOT") + "\""));
        // Creation also writes an RSA key pair: a PEM private key and an OpenSSH-style public key.
        assertTrue(read("servers", "se1", "conf", ".reverse-key", "id_rsa").contains("PRIVATE KEY"));
        assertTrue(read("servers", "se1", "conf", ".reverse-key", "id_rsa.pub").startsWith("ssh-rsa "));

        Result version = java("argo.install.Version");
        // Version reads the install record, so the new server is listed with its id.
        assertTrue(version.output.contains(" - Version : 1.3.2"), version.output);
        assertTrue(version.output.contains("2. lena-se\n 2.1 - id : se1 / version : 1.3.2.0"), version.output);
    }

    private static int countListeners(String serverXml) {
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence even at the end of the text: two occurrences give three pieces.
        return serverXml.split("argo.enterprise.catalina.ArgoEEListener", -1).length - 1;
    }

    @Test
    void createLenaEeAddsTheListenerOnce() throws Exception {
        // This type adds a listener to server.xml and merges an appended logging fragment, leaving
        // no .append file behind.
        succeeds("create", "lena-ee", "ee1", "7200");

        String serverXml = read("servers", "ee1", "conf", "server.xml");
        assertEquals(1, countListeners(serverXml));
        assertTrue(read("servers", "ee1", "conf", "logging.properties").contains("argo.enterprise.level = INFO"));
        assertTrue(Files.notExists(path("servers", "ee1", "conf", "logging.properties.append")));

        // Feeding the result back in as the template checks that the listener is not added again
        // when it is already present.
        Files.writeString(path("depot", "lena-ee", "template", "base", "conf", "server.xml"), serverXml);
        succeeds("create", "lena-ee", "ee2", "7201");
        assertEquals(1, countListeners(read("servers", "ee2", "conf", "server.xml")));
    }

    @Test
    void createThenDeleteLenaSession() throws Exception {
        succeeds("create", "lena-session", "ss1", "5100");
        assertEnv(read("servers", "ss1", "env.sh"), "SERVER_ID", "ss1");

        Result deleted = succeeds("delete", "lena-session", "ss1");
        assertEquals(path("servers", "ss1").toString(), deleted.value("DELETE_PATH"));
        assertTrue(Files.notExists(path("servers", "ss1")));
        assertFalse(read("etc", "info", "install-info.xml").contains("<id>ss1</id>"));

        // This uses install, not succeeds, because a failing exit is expected: a second delete of
        // the same id gives exit 1 and a message.
        Result again = install("delete", "lena-session", "ss1");
        assertEquals(1, again.exitCode);
        assertEquals("ss1 doesn't exist.", again.value("MESSAGE"));
    }

    @Test
    void cloneLenaSe() throws Exception {
        succeeds("create", "lena-se", "se1", "7100");
        // Runtime state is planted first: a log inside logs, a pid file, and a top-level file
        // whose name merely starts with logs.
        Files.createDirectories(path("servers", "se1", "logs"));
        Files.writeString(path("servers", "se1", "logs", "server.log"), "started");
        Files.writeString(path("servers", "se1", "se1.pid"), "42");
        Files.writeString(path("servers", "se1", "logs-readme.txt"), "kept");

        succeeds("clone", "lena-se", "se1", "se2", "7300");

        String env = read("servers", "se2", "env.sh");
        assertEnv(env, "SERVER_ID", "se2");
        assertEnv(env, "SERVICE_PORT", "7300");
        assertEnv(env, "INSTALL_PATH", path("servers", "se2"));
        assertEnv(env, "JVM_ROUTE", jvmRoute(7300));
        // The public key's trailing comment carries the route for the new port, not the source
        // server's route.
        assertTrue(read("servers", "se2", "conf", ".reverse-key", "id_rsa.pub").trim().endsWith(" " + jvmRoute(7300)));
        // The logs directory is recreated empty, the pid file is dropped, and the look-alike file
        // is copied.
        assertEquals(0, path("servers", "se2", "logs").toFile().list().length);
        assertTrue(Files.notExists(path("servers", "se2", "se1.pid")));
        assertEquals("kept", read("servers", "se2", "logs-readme.txt"));

        // A clone from an id that was never created is refused with exit 1.
        Result unknown = install("clone", "lena-se", "nope", "se3", "7400");
        assertEquals(1, unknown.exitCode);
        assertEquals("nope doesn't exist.", unknown.value("MESSAGE"));
    }

    @Test
    void compressThenUncompressLenaSe() throws Exception {
        succeeds("create", "lena-se", "se1", "7100");

        // With N the archive holds the server alone. COMPRESSED_FILE_PATH names the written
        // archive.
        String archive = succeeds("compress", "lena-se", "se1", "N").value("COMPRESSED_FILE_PATH");
        succeeds("uncompress", "lena-se", "se2", "7200", archive);
        String env = read("servers", "se2", "env.sh");
        assertEnv(env, "SERVER_ID", "se2");
        assertEnv(env, "SERVICE_PORT", "7200");
        assertEnv(env, "INSTALL_PATH", path("servers", "se2"));
        // The executable bit on scripts must survive the archive round trip.
        assertTrue(Files.isExecutable(path("servers", "se2", "bin", "setenv.sh")));

        // An application outside the home is referenced by a context file, packed with Y, then
        // deleted, so uncompress must recreate it at the same absolute path.
        Path app = Files.createDirectories(tempDir.resolve("apps").resolve("shop"));
        Files.writeString(app.resolve("index.jsp"), "shop");
        Files.writeString(path("servers", "se1", "conf", "Catalina", "localhost", "shop.xml"), "<Context docBase=\"" + app + "\"/>");
        // A context file without a docBase is included alongside the one that names an external
        // path.
        Files.writeString(path("servers", "se1", "conf", "Catalina", "localhost", "own.xml"), "<Context/>");
        archive = succeeds("compress", "lena-se", "se1", "Y").value("COMPRESSED_FILE_PATH");
        Files.delete(app.resolve("index.jsp"));
        Files.delete(app);

        succeeds("uncompress", "lena-se", "se3", "7300", archive);
        assertEquals("shop", Files.readString(app.resolve("index.jsp")));
        assertTrue(java("argo.install.Version").output.contains(" - id : se3 / version : 1.3.2.0"));
    }
}
