/*
 * Sends a single UDP datagram: each call binds a new datagram channel on an OS-chosen local port,
 * writes the bytes as one packet to host and port, and closes the channel in a finally block.
 */
package argo.agent.net.client.datagram;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.InetSocketAddress;

public class UDPAgentManager {
    
    /**
     * One daemon thread serves every call, so this shared loop does not keep the JVM alive.
     */
    private static EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("UDPClient", true));
    
    public static void agentCall(String host, int port, byte[] datagram) throws InterruptedException {
        
        Channel ch = null;
        try {

            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioDatagramChannel.class)
             .handler(new DatagramClientHandler());

            // Port 0 lets the OS pick a free local port; sync blocks until the bind completes and
            // can throw InterruptedException.
            ch = b.bind(0).sync().channel();
            
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(datagram);
            
            ch.writeAndFlush(new DatagramPacket(buf,
                    new InetSocketAddress(host, port)));

        } finally {
            if (ch != null)
                ch.close();
        }
    }

}
