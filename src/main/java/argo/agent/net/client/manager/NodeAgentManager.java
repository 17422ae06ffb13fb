/*
 * Client entry point for request/response calls to node agents over TCP. Each public call first
 * offers the request to an optional interceptor; otherwise agentCall0 opens a new connection on a
 * shared four-thread daemon event loop, hands the request to the pipeline's NodeAgentClientHandler
 * and closes the connection. The caller then unwraps the aggregated response: agentCall returns
 * its first MessageMap and fileDownload its first DiskFile, or null when none is present. A
 * non-normal status becomes a RuntimeAgentException that carries the response message.
 */
package argo.agent.net.client.manager;

import argo.agent.common.exception.ConnectionException;
import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.exception.TimeoutException;
import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.common.protocol.AMPObject;
import argo.agent.common.protocol.AMPResponseStatus;
import argo.agent.common.protocol.aggregate.AMPResponse;
import argo.agent.net.client.channel.NodeAgentClientHandler;
import argo.agent.net.client.channel.NodeAgentClientInitializer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.ConnectException;

public class NodeAgentManager {
    
    private static final int DEFAULT_TIMEOUT_SECONDS = 15;
    /**
     * Connect timeout in milliseconds, read once at class load from the node.connect.timeout
     * system property, 500 when unset; a non-numeric value makes class initialization fail with
     * NumberFormatException.
     */
    private static final int CONNECT_TIMEOUT_MILLS = Integer.parseInt(System.getProperty("node.connect.timeout", "500"));
    
    private static EventLoopGroup group = new NioEventLoopGroup(4, new DefaultThreadFactory("NodeAgentManager", true));
    
    /**
     * Static, so one interceptor applies to every call in the JVM; setting null restores direct
     * network calls.
     */
    private static NodeAgentManagerInterceptor INTERCEPTOR = null; 
    
    public static void setInterceptor(NodeAgentManagerInterceptor interceptor) {
        INTERCEPTOR = interceptor;
    }
    
    public static MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter) {
        
        return agentCall(host, port, requestCommand, parameter, null, DEFAULT_TIMEOUT_SECONDS);
    }
    
    public static MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter, int timeoutSeconds) {
        
        return agentCall(host, port, requestCommand, parameter, null, timeoutSeconds);
    }
    
    public static MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter, String diskFileName) {
        
        // Calls that send a disk file default to twice the normal timeout, 30 seconds.
        return agentCall(host, port, requestCommand, parameter, diskFileName, DEFAULT_TIMEOUT_SECONDS*2);
    }
    
    public static MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter, String diskFileName, int timeoutSeconds) {
        
        // An interceptor that accepts this host, port and command takes over the whole call,
        // including the status handling below.
        if(INTERCEPTOR != null && INTERCEPTOR.interceptable(host, port, requestCommand)) {
            return INTERCEPTOR.agentCall(host, port, requestCommand, parameter, diskFileName, timeoutSeconds);
        }
        
        AMPResponse ampResponse = agentCall0(host, port, requestCommand, parameter, diskFileName, timeoutSeconds);
        
        // Only the first MessageMap among the response objects is returned; a normal response
        // holding only other objects yields null.
        if(ampResponse.getStatus() == AMPResponseStatus.STATUS_NORMAL) {
            for(AMPObject ampObject : ampResponse.getAmpObjects()) {
                if(ampObject instanceof MessageMap) {
                    return (MessageMap) ampObject;
                }
            }
            
            return null;
            
        } else {
            throw new RuntimeAgentException(ampResponse.getMessage());
        }
    }
    
    /**
     * Returns null without any network activity when the command is null or empty; otherwise it
     * returns the handler's result, with timeoutSeconds passed on to the handler.
     */
    protected static AMPResponse agentCall0(String host, int port, String requestCommand, MessageMap parameter, String diskFileName, int timeoutSeconds) {
        
        AMPResponse result = null;
        
        if(requestCommand != null && requestCommand.isEmpty() == false) {
            
            Channel ch = null;
            try {
                Bootstrap b = new Bootstrap();
                b.group(group)
                 .channel(NioSocketChannel.class)
                 .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLS)
                 .handler(new NodeAgentClientInitializer());

                // Start the connection attempt.
                ch = b.connect(host, port).sync().channel();
                
                // NodeAgentClientInitializer must have installed a NodeAgentClientHandler, whose
                // agentCall performs the exchange on this connection.
                NodeAgentClientHandler handler = ch.pipeline().get(NodeAgentClientHandler.class);
                result = handler.agentCall(requestCommand, parameter, diskFileName, timeoutSeconds);
                
            } catch(Throwable e) {
                // TimeoutException passes through unchanged, a java.net.ConnectException such as a
                // refused connection becomes ConnectionException, and anything else is wrapped in
                // RuntimeAgentException.
                if(e instanceof TimeoutException) {
                    throw (TimeoutException) e;
                    
                } else if(e instanceof ConnectException) {
                    //연결 에러
                    throw new ConnectionException(e);
                    
                } else {
                    //클라이언트 에러
                    throw new RuntimeAgentException(e);
                }
                
            } finally {
                
                // The connection is closed after each call, whether it succeeded or threw, so no
                // connection is reused between calls.
                if(ch != null) 
                    ch.close();

            }
        }
        
        return result;
    }
    
    public static DiskFile fileDownload(String host, int port, String requestCommand, MessageMap parameter) {
        
        // Downloads default to twice the normal timeout, 30 seconds.
        return fileDownload(host, port, requestCommand, parameter, DEFAULT_TIMEOUT_SECONDS*2);
    }
    
    public static DiskFile fileDownload(String host, int port, String requestCommand, MessageMap parameter, int timeoutSeconds) {

        if(INTERCEPTOR != null && INTERCEPTOR.interceptable(host, port, requestCommand)) {
            return INTERCEPTOR.fileDownload(host, port, requestCommand, parameter, timeoutSeconds);
        }
        
        // No disk file is sent with a download request; the file comes back as a DiskFile object
        // in the response.
        AMPResponse ampResponse = agentCall0(host, port, requestCommand, parameter, null, timeoutSeconds);
        
        if(ampResponse.getStatus() == AMPResponseStatus.STATUS_NORMAL) {
            
            for(AMPObject ampObject : ampResponse.getAmpObjects()) {
                if(ampObject instanceof DiskFile) {
                    return (DiskFile) ampObject;
                }
            }
            return null;

        } else {
            throw new RuntimeAgentException(ampResponse.getMessage());
        }
    }

}
