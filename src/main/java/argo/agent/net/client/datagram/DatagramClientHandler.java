/*
 * Inbound handler for UDP packets that only logs, at debug level, each packet's sender and its
 * content decoded as UTF-8.
 */
package argo.agent.net.client.datagram;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.CharsetUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatagramClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatagramClientHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
        // SimpleChannelInboundHandler releases the packet after channelRead0 returns, so its
        // content must not be kept past this call.
        LOGGER.debug("Datagram from {} : {}", msg.sender(), msg.content().toString(CharsetUtil.UTF_8));
    }
}
