/*
 * Drives install.sh with unknown, incomplete, refused and interactive input, then checks the
 * result lines, usage text, log file and JSON output. A refusal ends with exit 1, RESULT Fail and
 * a MESSAGE, while a user quit ends with exit 2.
 */
package argo.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.install.InstallHome.Result;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class InstallerCommandLineTest extends InstallHome {
    private static void assertFails(Result result, String message) {
        assertEquals(1, result.exitCode, result.toString());
        assertEquals("Fail", result.value("RESULT"), result.toString());
        assertEquals(message, result.value("MESSAGE"), result.toString());
    }

    @Test
    void tooFewArgumentsShowTheUsageAndEndInvalid() throws Exception {
        // A command with no server type is rejected before any installer is chosen, and the full
        // usage is printed with every server type.
        Result result = install("create");

        assertFails(result, "Invalid Command");
        assertTrue(result.output.contains("Usage : install.sh <COMMAND> <SERVER_TYPE>"), result.output);
        assertTrue(result.output.contains("   lena-session :\tLENA Session Server"), result.output);
    }

    @Test
    void refusals() throws Exception {
        // An unknown type, an unknown command, or a command that the type does not support all
        // give the same message.
        String noInstaller = "There is no matching installer. Check the arguments";
        assertFails(install("create", "tomcat", "se1", "7100"), noInstaller);
        assertFails(install("start", "lena-se", "se1", "7100"), noInstaller);
        assertFails(install("clone", "lena-session", "ss1", "ss2", "5200"), noInstaller);
        assertFails(install("compile", "lena-web", "web1"), noInstaller);

        // A known command and type with the port missing prints that installer's own syntax line.
        Result syntax = install("create", "lena-se", "se1");
        assertFails(syntax, "The arguments is not valid.");
        assertTrue(syntax.output.contains("install.sh create lena-se <SERVER_ID> <SERVICE_PORT> [ <RUN_USER> <INSTALL_ROOT_PATH> <JVM_ROUTE> ]"),
                syntax.output);

        assertFails(install("create", "lena-se", "se1", "71a0"), "Service Port should be numeric.");

        // A second create of the same id must fail, even with a different port.
        assertEquals(0, install("create", "lena-se", "se1", "7100").exitCode);
        assertFails(install("create", "lena-se", "se1", "7101"), "se1 already exists.");
        // An existing directory at the target under the given install root also refuses, with the
        // full path in the message.
        Path taken = Files.createDirectories(tempDir.resolve("root").resolve("se2"));
        assertFails(install("create", "lena-se", "se2", "7102", "tester", taken.getParent().toString()), taken + " already exists.");

        // Refusals are also logged, with the exception class, under logs in the home.
        assertTrue(read("logs", "lena-installer", "installer.log").contains("[ERROR] argo.common.exception.ArgoException: se1 already exists."));
    }

    @Test
    void nodeTypeRefusesServerType() throws Exception {
        Path releaseInfo = path("etc", "info", "release-info.xml");
        // Changing the node type in release-info makes the same create refused; the expected
        // message keeps a space before its period.
        Files.writeString(releaseInfo, Files.readString(releaseInfo).replace("lena-cloud", "lena-web"));

        assertFails(install("create", "lena-se", "se1", "7100"), "This LENA version can not create lena-se .");
    }

    @Test
    void interactiveEntryAsksEachArgumentAndQuitAborts() throws Exception {
        // The answers are se1 for SERVER_ID, an empty line that takes the port default, then q at
        // RUN_USER, which aborts before anything is written.
        Result result = installAnswering("se1\n\nq\n", "create", "lena-se");

        assertEquals(2, result.exitCode, result.toString());
        assertEquals("Aborted by user", result.value("MESSAGE"));
        assertTrue(result.output.contains("| 1. SERVER_ID means business code of system"), result.output);
        assertTrue(result.output.contains("Input SERVER_ID for execution. (q:quit)"), result.output);
        assertTrue(result.output.contains("Input SERVICE_PORT for execution. (q:quit)\nDefault value is '7000'"), result.output);
        assertTrue(result.output.contains("Input RUN_USER for execution. (q:quit)"), result.output);
        assertTrue(Files.notExists(path("servers", "se1")));
    }

    @Test
    void jsonResultFormat() throws Exception {
        // Set before install so the child receives it through JAVA_OPTS.
        javaOpts = "-Droot_user.allowed=true -Dresult.format=json";

        String output = install("create", "lena-se", "se1", "7100").output;

        // The JSON sits between two marker strings, and +9 skips the nine-character opening
        // marker.
        String json = output.substring(output.indexOf("##SOIRD##") + 9, output.indexOf("##EOIRD##"));
        JSONObject result = new JSONObject(json);
        assertEquals("Success", result.getString("RESULT"));
        assertEquals("se1", result.getString("SERVER_ID"));
        assertEquals(path("servers", "se1").toString(), result.getString("INSTALL_PATH"));
    }
}
