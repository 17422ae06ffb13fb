/*
 * Checks two agent pieces against files in a temporary folder. CommandExecutor must run a script
 * from its base folder with arguments and standard input, capturing both output streams and the
 * exit code. Environment must load a properties file and answer lookups with and without defaults.
 */
package argo.agent.common.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.agent.common.env.Environment;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandExecutorTest {

    @Test
    void executeRunsTheScriptUnderTheBasePath(@TempDir Path dir) throws Exception {
        // The script reads one line from standard input, echoes it with its two arguments, writes
        // its working folder to standard error and exits with 3, so each of those can be checked.
        Path script = Files.writeString(Files.createDirectories(dir.resolve("bin")).resolve("greet.sh"),
                "#!/bin/sh\nread name\necho \"hello $name $1 $2\"\necho \"in $(pwd)\" >&2\nexit 3\n");
        script.toFile().setExecutable(true);

        CommandExecutor executor = new CommandExecutor(dir.resolve("bin").toString());
        // The command is named without the .sh suffix, and bob is fed as standard input.
        int exitValue = executor.execute("greet", new String[] { "from", "test" }, "bob", true);

        assertEquals(3, exitValue);
        assertEquals("hello bob from test\n", executor.getOut().toString());
        // toRealPath matches what pwd prints when the temporary folder sits behind a symbolic
        // link.
        assertEquals("in " + dir.resolve("bin").toRealPath() + "\n", executor.getErr().toString());
    }

    @Test
    void environmentLoadsProperties(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("agent.properties"), "command.executor.timeout=30000\nagent.port=7800\n");

        Environment.load(file.toString());

        assertTrue(Environment.containsProperty("agent.port"));
        assertEquals("7800", Environment.getProperty("agent.port"));
        assertEquals("7800", Environment.getProperty("agent.port", String.class));
        // A missing key gives the supplied default, and null without one.
        assertEquals("x", Environment.getProperty("missing", "x"));
        assertNull(Environment.getProperty("missing"));
    }
}
