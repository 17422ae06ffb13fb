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
    static final String MARKER = UUID.randomUUID().toString();
    static Process child;

    /** The child JVM that the figures are read from. */
    public static class Sleeper {
        public static void main(String[] args) throws InterruptedException {
            Thread.sleep(120000);
        }
    }

    @BeforeAll
    static void startChild() throws Exception {
        // Sigar's native library is built for x86 and x86-64 Linux only
        assumeTrue(Arrays.asList("amd64", "x86_64", "x86", "i386").contains(System.getProperty("os.arch")));
        child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dcom.sun.management.jmxremote",
                "-Dargo.marker=" + MARKER, "-cp", "target/test-classes", Sleeper.class.getName()).start();
        Thread.sleep(1500);
    }

    @AfterAll
    static void stopChild() {
        if (child != null) {
            child.destroyForcibly();
        }
    }

    @Test
    void processFiguresThroughSigar() {
        long pid = child.pid();

        assertEquals(pid, SystemUtil.getProcessID("-Dargo.marker=" + MARKER));
        assertEquals(pid, SystemUtil.getProcessID(MARKER, true));
        assertEquals(-1, SystemUtil.getProcessID(MARKER));
        assertEquals(ProcessHandle.current().pid(), SystemUtil.getProcessState(pid).getPpid());
        assertTrue(SystemUtil.findChildProcess(ProcessHandle.current().pid()).contains(pid));
        assertTrue(SystemUtil.getProcMem(pid).getResident() > 0);
        assertTrue(SystemUtil.getCpuUsage(pid) >= 0);
        double memoryUsage = SystemUtil.getMemoryUsage();
        assertTrue(memoryUsage > 0 && memoryUsage <= 100, String.valueOf(memoryUsage));
    }

    @Test
    void systemPropertiesAndJmxThroughTheAttachApi() throws Exception {
        long pid = child.pid();

        assertEquals(MARKER, SystemUtil.getSystemProperties(pid).getProperty("argo.marker"));
        JMXConnector connector = SystemUtil.getJMXConnector(pid);
        assertNotNull(connector);
        try {
            assertTrue(connector.getMBeanServerConnection().getMBeanCount() > 0);
        } finally {
            connector.close();
        }
    }
}
