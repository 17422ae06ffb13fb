/*
 * Starts a child JVM that only sleeps and carries a random marker on its command line, then checks
 * SystemUtil against it. One test covers the Sigar-based figures: finding the process id by
 * command-line text, its parent, the test JVM's children, resident memory, CPU and system memory
 * usage. The other reads the child's system properties and opens a JMX connection through the
 * Attach API, both for a child started with JMX enabled and for one without. The whole class is
 * skipped on architectures Sigar's native library does not cover.
 */
package argo.agent.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemUtilTest {
    /**
     * Random, so that only this run's child matches the process searches.
     */
    static final String MARKER = UUID.randomUUID().toString();
    static Process child;

    /** The child JVM that the figures are read from. */
    public static class Sleeper {
        public static void main(String[] args) throws InterruptedException {
            // Sleeps long enough to outlive the tests; the child is killed in stopChild.
            Thread.sleep(120000);
        }
    }

    static Process startSleeper(String option) throws Exception {
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), option,
                "-Dargo.marker=" + MARKER, "-cp", "target/test-classes", Sleeper.class.getName()).start();
        // The pause gives the child JVM time to start before it is queried.
        Thread.sleep(1500);
        return process;
    }

    @BeforeAll
    static void startChild() throws Exception {
        // Sigar's native library is built for x86 and x86-64 Linux only
        assumeTrue(Arrays.asList("amd64", "x86_64", "x86", "i386").contains(System.getProperty("os.arch")));
        child = startSleeper("-Dcom.sun.management.jmxremote");
    }

    @AfterAll
    static void stopChild() {
        // child is null when the assumption skipped the setup.
        if (child != null) {
            child.destroyForcibly();
        }
    }

    @Test
    void processFiguresThroughSigar() {
        long pid = child.pid();

        // The full -Dargo.marker=... argument finds the child; the bare marker does so only with
        // the flag true, and otherwise gives -1.
        assertEquals(pid, SystemUtil.getProcessID("-Dargo.marker=" + MARKER));
        assertEquals(pid, SystemUtil.getProcessID(MARKER, true));
        assertEquals(-1, SystemUtil.getProcessID(MARKER));
        // The child's parent is the test JVM, which also lists it among its children.
        assertEquals(ProcessHandle.current().pid(), SystemUtil.getProcessState(pid).getPpid());
        assertTrue(SystemUtil.findChildProcess(ProcessHandle.current().pid()).contains(pid));
        assertTrue(SystemUtil.getProcMem(pid).getResident() > 0);
        assertTrue(SystemUtil.getCpuUsage(pid) >= 0);
        double memoryUsage = SystemUtil.getMemoryUsage();
        // Memory usage is a percentage, so it must fall in (0, 100]; the message shows the value
        // on failure.
        assertTrue(memoryUsage > 0 && memoryUsage <= 100, String.valueOf(memoryUsage));
    }

    @Test
    void systemPropertiesAndJmxThroughTheAttachApi() throws Exception {
        assertEquals(MARKER, SystemUtil.getSystemProperties(child.pid()).getProperty("argo.marker"));

        // without -Dcom.sun.management.jmxremote the local management agent is started on attach
        Process plain = startSleeper("-Dargo.plain=true");
        try {
            // Both the JMX-enabled child and the plain one must give a connector that reaches an
            // MBean server.
            for (long pid : new long[] { child.pid(), plain.pid() }) {
                JMXConnector connector = SystemUtil.getJMXConnector(pid);
                assertNotNull(connector);
                try {
                    assertTrue(connector.getMBeanServerConnection().getMBeanCount() > 0);
                } finally {
                    connector.close();
                }
            }
        } finally {
            // waitFor makes sure the plain child has ended before the test returns.
            plain.destroyForcibly().waitFor();
        }
    }
}
