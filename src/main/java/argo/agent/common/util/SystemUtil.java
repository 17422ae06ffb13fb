package argo.agent.common.util;

import argo.agent.common.exception.RuntimeAgentException;

import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.hyperic.sigar.Mem;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;

public class SystemUtil {
    private static final String FOLDER_SEPARATOR = "/";
    private static final String WINDOWS_FOLDER_SEPARATOR = "\\";
    private static final String EQUAL_SEPARATOR = "=";
    private static final String WINDOWS_SERVICE = "service.exe";
    private static final String RUN_STATUS = "//RS//";
    
    private static final String CONNECTOR_ADDRESS = "com.sun.management.jmxremote.localConnectorAddress";
    private static final Map<Long, ConnectorInfo> connectorInfos = new ConcurrentHashMap<Long, ConnectorInfo>();
    private static final Object connectorInfosLock = new Object();
    private static final long JMX_DEFAULT_TIMEOUT = 2000;
    private static final int SLEEP_TIME = 2000;
    
    private static Sigar sigarImpl = new Sigar();
    private static SigarProxy sigar = SigarProxyCache.newInstance(sigarImpl, SLEEP_TIME);
    
    /**
     * Get PID by Java Application argument information 
     * 
     * @param arg argument
     * @return pid
     */
    public static long getProcessID(final String arg) {
        return getProcessID(arg, false);
    }

    /**
     * Get PID by Java Application argument information
     *
     * @param arg argument (ex. XXXX.properties's path)
     * @param contains match when a process argument contains the argument instead of equaling it
     * @return pid
     */
    public static long getProcessID(final String arg, final boolean contains) {
        long processID = -1;

        try {
            long[] procList = sigar.getProcList();
            boolean findProc = false;
            for (long proc : procList) {
                try {                    
                    boolean isArgoWindowsService = sigar.getProcExe(proc).getName().contains(WINDOWS_SERVICE);
                    String argToUse = "";
                    String[] procArgs = sigar.getProcArgs(proc);
                    if (isArgoWindowsService) {
                        String replaceArg = arg.replace(WINDOWS_FOLDER_SEPARATOR, FOLDER_SEPARATOR);
                        String[] eqaulSplits = replaceArg.split(EQUAL_SEPARATOR);
                        String[] folderSplits = eqaulSplits[eqaulSplits.length - 1].split(FOLDER_SEPARATOR);  
                        
                        argToUse = RUN_STATUS + folderSplits[folderSplits.length - 1];
                    } else {
                        argToUse = arg;
                    }

                    for (String procArg : procArgs) {
                        if (contains) {
                            // -Dargo-tomcat.data=%AGENT_HOME%\data\tomcat
                            // -Dagent.properties.enc=%AGENT_HOME%\conf\agent.properties.enc
                            
                            if (procArg.contains(argToUse)) {
                                processID = proc;
                                findProc = true;
                                break;
                            }
                        } else {
                            if (procArg.equals(argToUse)) {
                                processID = proc;
                                findProc = true;
                                break;
                            }
                        }
                    }
                } catch (SigarException se) {
                    continue;
                }

                if (findProc) {
                    return processID;
                }
            }
        } catch (SigarException e) {
            return processID;
        }

        return processID;
    }

    /**
     * Get Process state
     * 
     * @param pid  Process id
     * @return ProcState information
     */
    public static ProcState getProcessState(long pid) {
        ProcState procState = null;
        
        try {
            procState = sigar.getProcState(pid);
        } catch (SigarException e) {
            return procState;
        }
        
        return procState;
    }

    /**
     * Parent Process of PID gives Child Process list
     * 
     * @param ppid
     * @return ChildProcesses list
     */
    public static List<Long> findChildProcess(long ppid) {
        List<Long> childProcList = new ArrayList<Long>();
        
        try {
            long[] procList = sigar.getProcList();
            
            for (long proc : procList) {
                try {
                    ProcState procState = sigar.getProcState(proc);
                    
                    if (ppid == procState.getPpid()) {
                        childProcList.add(proc);
                    }
                } catch (SigarException e) {
                    // the process ended during the scan or hides its state: the others are still read
                }
            }
        } catch (SigarException e) {
            return childProcList;
        }
        
        return childProcList;
    }
    
     /**
     * Get Process executable file's info
     * 
     * @param pid  Process id
     * @return ProcExe information
     */
    public static ProcExe getProcessExe(long pid) {
        ProcExe procExe = null;
        
        try {
            procExe = sigar.getProcExe(pid);
        } catch (SigarException e) {
            return procExe;
        }
        
        return procExe;
    }
    
    /**
     * Returns all the values of the system environment of a particular process 
     * 
     * @param pid  Process id
     * @return system env value 
     */
    public static Map<String, String> getSystemEnvironment(long pid) {
        Map<String, String> env = null;

        try {
            env = sigar.getProcEnv(pid);
        } catch (SigarException e) {
            return env;
        }
        
        return env;
    }
    
    /**
     * Returns all the properties of the system of a particular process
     * 
     * @param pid  Process id
     * @return system properties
     */
    public static Properties getSystemProperties(long pid) {
        Properties systemPros = null;
        
        try {
            VirtualMachine vm = VirtualMachine.attach(String.valueOf(pid));
            try {
                systemPros = vm.getSystemProperties();
            } finally {
                vm.detach();
            }
        } catch (Exception e) {
            systemPros = new Properties();
        }
        
        return systemPros;
    }
    
    /**
     * Get system CPU usage
     * 
     * @see Sigar cpu combined
     * @return cpu usage
     */
    public static double getCpuUsage() {
        double cpuUsage = 0.0;
        
        try {
            cpuUsage = sigar.getCpuPerc().getCombined() * 100;
        } catch (SigarException e) {
            return cpuUsage;
        }
        
        return cpuUsage;
    }
    
    /**
     * Get Process CPU usage
     *
     * @see Sigar Proc cpu percent
     * @param pid  Process id
     * @return cpu usage (percent)
     */
    public static double getCpuUsage(long pid) {
        double cpuUsage = 0.0;
        
        try {
            cpuUsage = sigar.getProcCpu(pid).getPercent();
        } catch (SigarException e) {
            return cpuUsage;
        }
        
        return cpuUsage;
    }
    
    /**
     * Get Process CPU info
     * 
     * @see Sigar Proc cpu
     * @param pid  Process id
     * @return ProcCpu information
     */
    public static ProcCpu getProcCpu(long pid) {
        ProcCpu procCpu = null;
        
        try {
            procCpu = sigar.getProcCpu(pid);
        } catch (SigarException e) {
            return procCpu;
        }
        
        return procCpu;
    }
    
    /**
     * Get system Memory usage
     * 
     * @see Sigar mem used percent
     * @return memory usage (percent), if memory Usage is 10%, then returns 10
     */
    public static double getMemoryUsage() {
        double memoryUsage = 0.0;
        
        try {
            memoryUsage = sigar.getMem().getUsedPercent();
        } catch (SigarException e) {
            return memoryUsage;
        }
        
        return memoryUsage;
    }
    
    /**
     * Get system memory information
     * 
     * @see Sigar mem
     * @return Mem information
     */
    public static Mem getMem() {
        Mem mem = null;
        
        try {
            mem = sigar.getMem();
        } catch (SigarException e) {
            return mem;
        }
        
        return mem;
    }
    
    /**
     * Get Process Memory usage
     *
     * @see Sigar ProcMem
     * @param pid  Process id
     * @return ProcMem info
     */
    public static ProcMem getProcMem(long pid) {
        ProcMem procMem = null;

        try {
            procMem = sigar.getProcMem(pid);
        } catch (SigarException e) {
            return procMem;
        }

        return procMem;
    }

    /**
     * Get Process Memory usage
     *
     * @see Sigar ProcMem
     * @see Sigar Mem
     * @param pid  Process id
     * @return memory usage (percent), if memory Usage is 10%, then returns 10
     */
    public static double getMemoryUsage(long pid) {
        double memoryUsage = 0.0;
        
        try {
            double total = sigar.getMem().getTotal();
            double usage = sigar.getProcMem(pid).getResident();
            memoryUsage = (usage / total) * 100;
        } catch (SigarException e) {
            return memoryUsage;
        }

        return memoryUsage;
    }
    
    /**
     * JavaApplication Retrieve JMXConnector
     * 
     * @param pid
     * @return javaApplication connection
     */
    public static JMXConnector getJMXConnector(long pid) {
        return getJMXConnector(pid, JMX_DEFAULT_TIMEOUT);
    }
    
    /**
     * JavaApplication Retrieve JMXConnector
     * 
     * @param pid
     * @param timeoutMills lock wait timeout (millis)
     * @return javaApplication connection
     */
    public static JMXConnector getJMXConnector(long pid, long timeoutMills) {
        // drop connection information unused for more than 30 seconds
        synchronized (connectorInfosLock) {
            for (Map.Entry<Long, ConnectorInfo> entry : connectorInfos.entrySet()) {
                Long key = entry.getKey();
                ConnectorInfo connectorInfo = entry.getValue();
                
                long current = System.currentTimeMillis();
                if ((current - connectorInfo.getLastModified()) > (1000 * 30)) {
                    connectorInfos.remove(key);
                }
            }
        }
        
        JMXConnector connector = null;
        
        ConnectorInfo connectorInfo = connectorInfos.computeIfAbsent(pid, key -> new ConnectorInfo());
 
        Lock lock = connectorInfo.getLock();
        try {
            if (lock.tryLock(timeoutMills, TimeUnit.MILLISECONDS)) {
                try {
                    String connectorAddress = connectorInfo.getConnectorAddress();
                    
                    if (!"".equals(connectorAddress)) {
                        try {
                            JMXServiceURL url = new JMXServiceURL(connectorAddress);
                            connector = JMXConnectorFactory.connect(url);
                        } catch (Exception e) {
                            if (connector != null) {
                                try {
                                    connector.close();
                                    connector = null;
                                } catch (IOException ie) {
                                    throw new RuntimeAgentException(ie);
                                }
                            }
                        }
                    }
                    
                    if (connector == null) {
                        String tempConnectorAddress = "";
                        VirtualMachine vm = null;
                        try {
                            vm = VirtualMachine.attach(String.valueOf(pid));
                            tempConnectorAddress = getConnectorAddress(vm);
                            
                            if (tempConnectorAddress == null) {
                                vm.startLocalManagementAgent();
                                
                                tempConnectorAddress =  getConnectorAddress(vm);
                            }

                            JMXServiceURL url = new JMXServiceURL(tempConnectorAddress);
                            connector = JMXConnectorFactory.connect(url);
                        } catch (Exception e) {
                            if (connector != null) {
                                try {
                                    connector.close();
                                    connector = null;
                                } catch (IOException ie) {
                                    throw new RuntimeAgentException(ie);
                                }
                            }
                        } finally {
                            if (connector != null) {
                                connectorInfo.setConnectorAddress(tempConnectorAddress);
                            }
                            if (vm != null) {
                                vm.detach();
                            }
                        }
                    }
                    
                } catch (Exception e) {
                    //pass
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        return connector;
    }

    /**
     * Get ConnectAddress
     *
     * @param vm
     * @return connectorAddress
     * @throws IOException
     */
    private static String getConnectorAddress(VirtualMachine vm) throws IOException {
        String connectorAddress = vm.getAgentProperties().getProperty(CONNECTOR_ADDRESS);
        if (connectorAddress == null) {
            connectorAddress = vm.getSystemProperties().getProperty(CONNECTOR_ADDRESS);
        }

        return connectorAddress;
    }
}
