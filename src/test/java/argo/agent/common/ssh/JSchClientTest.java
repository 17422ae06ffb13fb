package argo.agent.common.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSchClientTest {
    static SshServer server;

    @TempDir
    static Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the operating system choose a free port, read back later with getPort.
        server.setPort(0);
        // The host key is generated once and saved in the temporary folder, and the same key goes
        // into known_hosts below.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
        // Only user tester with password secret is accepted, which the wrong-password test relies
        // on.
        server.setPasswordAuthenticator((username, password, session) -> "tester".equals(username) && "secret".equals(password));
        // "scp -t" is served by sshd-scp, other commands run through /bin/sh as on a real host
        server.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel)).build());
        // The SFTP subsystem serves transferTo.
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // SFTP starts in the working directory, where a bare remote file name lands
        server.setFileSystemFactory(NativeFileSystemFactory.INSTANCE);
        server.start();

        // the client checks the server's host key against ~/.ssh/known_hosts, where it is known as 127.0.0.1 only
        System.setProperty("user.home", dir.toString());
        // user.home now points at the temporary folder, so .ssh/known_hosts is made there.
        Files.createDirectories(dir.resolve(".ssh"));
        Files.writeString(dir.resolve(".ssh").resolve("known_hosts"), "[127.0.0.1]:" + server.getPort() + " "
                + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // stop(true) closes the server at once without waiting for sessions to end.
        server.stop(true);
    }

    private static JSchClient client(String password) {
        return new JSchClient("127.0.0.1", "tester", password, server.getPort());
    }

    @Test
    void executeReturnsExitStatusAndOutput() {
        JSchClient client = client("secret");

        // The command prints remote and exits with 3, so the return value is the remote exit
        // status and getMessage holds the output.
        assertEquals(3, client.execute("echo remote; exit 3", 5000));
        assertEquals("remote", client.getMessage().trim());
    }

    @Test
    void transfersDeliverTheFile() throws Exception {
        Path local = Files.writeString(dir.resolve("app.conf"), "port=7100\n");
        Path sftpTarget = dir.resolve("sftp").resolve("app.conf");
        Path scpTarget = dir.resolve("scp.conf");

        // The sftp folder does not exist beforehand, so the file must arrive there with its
        // content unchanged.
        assertEquals(0, client("secret").transferTo(local.toString(), sftpTarget.toString(), 5000));
        assertEquals("port=7100\n", Files.readString(sftpTarget));

        assertEquals(0, client("secret").transferToByScp(local.toString(), scpTarget.toString(), 5000));
        assertEquals("port=7100\n", Files.readString(scpTarget));

        // A relative name lands in the server's working folder, which is the test JVM's own, so
        // the temporary folder's name keeps it unique and the file is deleted afterwards.
        Path bare = Paths.get("jsch-" + dir.getFileName() + ".conf");
        assertEquals(0, client("secret").transferTo(local.toString(), bare.toString(), 5000));
        assertEquals("port=7100\n", Files.readString(bare));
        Files.delete(bare);
    }

    @Test
    void wrongPasswordOrUnknownHostKeyIsRefused() {
        // Codes come from JSchClient.ExitStatus: AUTH_FAIL for the bad password, and FAIL for
        // localhost, whose host key is not in known_hosts under that name.
        assertEquals(JSchClient.ExitStatus.AUTH_FAIL.getCode(), client("wrong").execute("true", 5000));
        assertEquals(JSchClient.ExitStatus.FAIL.getCode(), new JSchClient("localhost", "tester", "secret", server.getPort()).execute("true", 5000));
    }

    @Test
    void executeForcelyReturnsAsSoonAsAnExpectedStatusComes() {
        long start = System.currentTimeMillis();

        // exit 2 must come back as 2, and the time check fails if the call waits anywhere near the
        // larger limit instead of returning on the status.
        assertEquals(2, client("secret").executeForcely("exit 2", 5000, 60000));

        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
