/*
 * Base for the installer tests. Before each test it copies stubs/home into a JUnit temp dir, then
 * runs install.sh or a Java main class as a child process against that copy. Every child gets
 * LENA_HOME, JAVA_OPTS and HOSTNAME in its environment, has stdout and stderr merged, and receives
 * the given text as stdin. Result keeps the exit code and output and reads the "KEY : value"
 * lines; path and read resolve names under the copied home.
 */
package argo.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test on a fresh copy of stubs/home, with the programs started on it as their users start them.
 */
abstract class InstallHome {
    /**
     * A fixed host name keeps host-derived values, such as the route, the same on every machine.
     */
    static final String HOSTNAME = "testhost";

    @TempDir
    Path tempDir;
    Path home;
    /**
     * Passed as JAVA_OPTS to each child; tests may reassign it before running one, as the JSON
     * result test does.
     */
    String javaOpts = "-Droot_user.allowed=true";

    @BeforeEach
    void copyHome() throws IOException {
        home = tempDir.resolve("home");
        // The source path is relative, so tests must run with the project directory as the working
        // directory.
        FileUtils.copyDirectory(Paths.get("stubs", "home").toFile(), home.toFile());
    }

    /** install.sh ARGS, answering its questions with the input. */
    Result installAnswering(String input, String... args) throws Exception {
        // sh resolves install.sh against the working directory, so this is the project's script,
        // not a file inside home.
        List<String> command = new ArrayList<String>(Arrays.asList("sh", "install.sh"));
        command.addAll(Arrays.asList(args));
        return run(command, input);
    }

    Result install(String... args) throws Exception {
        // Empty input closes stdin at once, so any prompt reads end of input.
        return installAnswering("", args);
    }

    /** java -cp 'target/classes:target/lib/*' -Dlena.home=HOME MAIN_CLASS ARGS */
    Result java(String mainClass, String... args) throws Exception {
        // Uses the JVM that runs the tests, plus the build's classes and lib jars; the colon
        // separator suits Unix-like hosts.
        List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes:target/lib/*", "-Dlena.home=" + home, mainClass));
        command.addAll(Arrays.asList(args));
        return run(command, "");
    }

    private Result run(List<String> command, String input) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("LENA_HOME", home.toString());
        builder.environment().put("JAVA_OPTS", javaOpts);
        builder.environment().put("HOSTNAME", HOSTNAME);
        Process process = builder.start();
        // Closing stdin after writing lets the child see end of input once the answers run out.
        try (OutputStream out = process.getOutputStream()) {
            out.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only when the child closes its output, so the wait below mostly
        // confirms that it has exited.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A timeout fails the test, with the output read so far as the message.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Result(process.exitValue(), output);
    }

    Result succeeds(String... args) throws Exception {
        Result result = install(args);
        assertEquals(0, result.exitCode, result.toString());
        assertEquals("Success", result.value("RESULT"), result.toString());
        return result;
    }

    static void assertEnv(String env, String name, Object value) {
        // The surrounding newlines force a whole-line match, so SERVER_ID=se1 does not pass on a
        // line SERVER_ID=se10; the matched line cannot be the first one.
        assertTrue(env.contains("\n" + name + "=" + value + "\n"), name + "=" + value + " in\n" + env);
    }

    Path path(String first, String... more) {
        return home.resolve(Paths.get(first, more));
    }

    String read(String first, String... more) throws IOException {
        return Files.readString(path(first, more));
    }

    static class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        /** The value of a "KEY : value" line of the text result. */
        String value(String key) {
            // The first line that starts with the key and " : " wins, and the rest is trimmed:
            // "RESULT : Success" gives Success. Null when no line matches.
            for (String line : output.split("\n")) {
                if (line.startsWith(key + " : ")) {
                    return line.substring(key.length() + 3).trim();
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return exitCode + "\n" + output;
        }
    }
}
