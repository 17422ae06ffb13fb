/*
 * Runs VelaKeyFileUtil.main with a key path and a comment, checks the private key and the .pub
 * file it writes, then runs it again on the same path and expects a refusal.
 */
package argo.install.common.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelaKeyFileUtilTest {

    @Test
    void mainWritesKeyPairAndRefusesExistingKeyFile(@TempDir Path dir) throws Exception {
        // The keys folder is not created here, so the test passes only if main creates it.
        String keyFile = dir.resolve("keys").resolve("id_rsa").toString();

        VelaKeyFileUtil.main(new String[] { keyFile, "node1" });

        assertTrue(Files.readString(Path.of(keyFile)).contains("RSA PRIVATE KEY"));
        String publicKey = Files.readString(Path.of(keyFile + ".pub")).trim();
        // The public key is one line: the type, the encoded key, then the second argument as its
        // comment; trim drops the trailing newline.
        assertTrue(publicKey.startsWith("ssh-rsa ") && publicKey.endsWith(" node1"), publicKey);

        // The refusal comes as a RuntimeException from main, and its cause carries the
        // existing-file message.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> VelaKeyFileUtil.main(new String[] { keyFile, "node1" }));
        assertTrue(refused.getMessage().startsWith("Failed to generate keyfile"));
        assertTrue(refused.getCause().getMessage().startsWith("Keyfile already exits."));
    }
}
