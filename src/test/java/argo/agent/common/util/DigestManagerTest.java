/*
 * Checks that DigestManager.digest returns the Base64 text of a string's digest for a named
 * algorithm, optionally with a charset, and throws for an algorithm the platform lacks.
 */
package argo.agent.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DigestManagerTest {

    @Test
    void digestGivesBase64OfTheDigest() throws Exception {
        assertEquals("LPJNul+wow4m6DsqxbninhsWHlwfp0JecwQzYpOLmCQ=", DigestManager.digest("hello", "SHA-256"));
        assertEquals("XUFAKrxLKna5cZ2REBfFkg==", DigestManager.digest("hello", "MD5", "UTF-8"));
        assertThrows(Exception.class, () -> DigestManager.digest("hello", "NO-SUCH-DIGEST"));
    }
}
