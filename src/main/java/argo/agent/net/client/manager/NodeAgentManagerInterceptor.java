/*
 * Hook that lets NodeAgentManager calls be answered without the network: when interceptable
 * returns true for a host, port and command, the matching method supplies the result instead.
 */
package argo.agent.net.client.manager;

import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;

public interface NodeAgentManagerInterceptor {
    
    boolean interceptable(String host, int port, String requestCommand);
    
    MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter, String diskFileName, int timeoutSeconds);
    
    DiskFile fileDownload(String host, int port, String requestCommand, MessageMap parameter, int timeoutSeconds);

}
