package argo.agent.common.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Monitoring JavaApplication Connection information
 * 
 */
class ConnectorInfo {
    private String connectorAddress = "";
    private long lastModified = 0;
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * Create JMX connection information
     * 
     */
    public ConnectorInfo() {
        this.connectorAddress = "";
        this.lastModified = System.currentTimeMillis();
    }
    
    /**
     * Get JMX ServiceURL
     * 
     * @return JMX ServiceURL
     */
    public String getConnectorAddress() {
        this.lastModified = System.currentTimeMillis();
        return connectorAddress;
    }
    
    /**
     * Set JMX ServiceURL
     * 
     * @param connectorAddress
     */
    public void setConnectorAddress(String connectorAddress) {
        this.lastModified = System.currentTimeMillis();
        this.connectorAddress = connectorAddress;
    }
    
    /**
     * Get last changed time(millis)
     * 
     * @return last changed time
     */
    public long getLastModified() {
        return this.lastModified;
    }
    
    public Lock getLock() {
        return this.lock;
    }
}
