/*
 * Creates, clones, compresses and uncompresses web servers through install.sh and checks the paths
 * written into each env.sh: engine home, install path, doc root and log home. It also covers
 * install-root defaults read from installer.properties and the refusal when the engine directory
 * is missing. One uncompress is made to fail and must leave nothing behind.
 */
package argo.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.install.InstallHome.Result;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class WebServerInstallTest extends InstallHome {
    private String env(String serverId) throws Exception {
        return read("servers", serverId, "env.sh");
    }

    @Test
    void createLenaWebAndApacheServer() throws Exception {
        // Only the run user follows the port here, so the engine, install root and doc root take
        // their defaults under the home.
        succeeds("create", "lena-web", "web1", "7180", "webadm");

        String env = env("web1");
        assertEnv(env, "ENGN_HOME", path("modules", "lena-web"));
        assertEnv(env, "SERVER_ID", "web1");
        assertEnv(env, "SERVICE_PORT", "7180");
        assertEnv(env, "RUN_USER", "webadm");
        assertEnv(env, "INSTALL_PATH", path("servers", "web1"));
        assertEnv(env, "DOC_ROOT", path("servers", "web1", "htdocs"));
        assertTrue(Files.exists(path("servers", "web1", "htdocs", "index.html")));

        Path docRoot = tempDir.resolve("www");
        // After the user come the engine home, the install root and the doc root; a doc root
        // outside the home is written as given.
        succeeds("create", "apache-server", "ap1", "7280", "webadm", path("modules", "lena-web").toString(),
                path("servers").toString(), docRoot.toString());
        assertEnv(env("ap1"), "DOC_ROOT", docRoot);

        Path webRoot = tempDir.resolve("web");
        // Overriding this type's default install root in installer.properties moves where a create
        // without that argument puts the server.
        Files.writeString(path("etc", "info", "installer.properties"), "lena-manager.install-root-path.default=" + path("modules")
                + "\napache-server.install-root-path.default=" + webRoot + "\n");
        succeeds("create", "apache-server", "ap2", "7281");
        assertTrue(Files.exists(webRoot.resolve("ap2").resolve("env.sh")));

        FileUtils.deleteDirectory(path("modules", "lena-web").toFile());
        // With the engine directory deleted and named explicitly, create is refused with exit 1.
        Result refused = install("create", "lena-web", "web2", "7380", "webadm", path("modules", "lena-web").toString());
        assertEquals(1, refused.exitCode);
        assertEquals("Web Server Engine is not installed", refused.value("MESSAGE"));
    }

    @Test
    void cloneLenaWebMovesDocRootAndLogHome() throws Exception {
        succeeds("create", "lena-web", "web1", "7180");

        // Cloning rewrites the server-specific paths, so the doc root and log home sit under the
        // new server instead of the source.
        succeeds("clone", "lena-web", "web1", "web2", "7280");

        String env = env("web2");
        assertEnv(env, "SERVER_ID", "web2");
        assertEnv(env, "SERVICE_PORT", "7280");
        assertEnv(env, "INSTALL_PATH", path("servers", "web2"));
        assertEnv(env, "DOC_ROOT", path("servers", "web2", "htdocs"));
        assertEnv(env, "LOG_HOME", path("servers", "web2", "logs"));
    }

    @Test
    void compressThenUncompressLenaWeb() throws Exception {
        succeeds("create", "lena-web", "web1", "7180");
        String archive = succeeds("compress", "lena-web", "web1", "N").value("COMPRESSED_FILE_PATH");
        succeeds("uncompress", "lena-web", "web2", "7280", archive);
        String env = env("web2");
        assertEnv(env, "SERVER_ID", "web2");
        assertEnv(env, "INSTALL_PATH", path("servers", "web2"));
        assertEnv(env, "DOC_ROOT", path("servers", "web2", "htdocs"));
        assertEnv(env, "LOG_HOME", path("servers", "web2", "logs"));

        // An external doc root is packed with Y and then deleted, so uncompress must restore it at
        // the same absolute path and keep it in env.sh.
        Path docRoot = Files.createDirectories(tempDir.resolve("www"));
        Files.writeString(docRoot.resolve("index.html"), "external");
        succeeds("create", "lena-web", "web3", "7380", "webadm", path("modules", "lena-web").toString(),
                path("servers").toString(), docRoot.toString());
        archive = succeeds("compress", "lena-web", "web3", "Y").value("COMPRESSED_FILE_PATH");
        FileUtils.deleteDirectory(docRoot.toFile());

        succeeds("uncompress", "lena-web", "web4", "7480", archive);
        assertEquals("external", Files.readString(docRoot.resolve("index.html")));
        assertEnv(env("web4"), "DOC_ROOT", docRoot);

        FileUtils.deleteDirectory(docRoot.toFile());
        // Replacing the install record with a bare root element makes uncompress fail, and the
        // checks after it confirm that neither the doc root nor the server directory is left
        // behind.
        Files.writeString(path("etc", "info", "install-info.xml"), "<argo/>");
        assertEquals(1, install("uncompress", "lena-web", "web5", "7580", archive).exitCode);
        assertTrue(Files.notExists(docRoot));
        assertTrue(Files.notExists(path("servers", "web5")));
    }
}
