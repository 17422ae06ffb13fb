/*
 * Checks how ShellArg splits an argument array into dash keys, each followed by up to two values,
 * and how it rebuilds the array with quoted values.
 */
package argo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShellArgTest {

    @Test
    void keysTakeTwoOneOrNoValues() {
        // The leading command word comes before any key, so it belongs to none, as the hasKey
        // check below confirms.
        ShellArg arg = new ShellArg(new String[] { "start", "-range", "10", "20", "-port", "7700", "-debug", "-name", "my server" });

        assertEquals("10", arg.getValue("-range"));
        assertEquals("20", arg.getValue2("-range"));
        assertEquals(7700, arg.getValue("-port", 0));
        assertNull(arg.getValue2("-port"));
        assertTrue(arg.hasKey("-debug"));
        // A key with no value reads as the empty string, yet the defaulting getter returns its
        // default, so empty counts as absent there.
        assertEquals("", arg.getValue("-debug"));
        assertEquals("on", arg.getValue("-debug", "on"));
        assertEquals(5, arg.getValue("-missing", 5));
        assertFalse(arg.hasKey("start"));

        List<String> array = Arrays.asList(arg.toStringArray());
        // All nine tokens come back, and each value is wrapped in double quotes, including the
        // empty one and the one containing a space.
        assertEquals(9, array.size());
        assertEquals("\"\"", array.get(array.indexOf("-debug") + 1));
        assertEquals("\"my server\"", array.get(array.indexOf("-name") + 1));
    }
}
