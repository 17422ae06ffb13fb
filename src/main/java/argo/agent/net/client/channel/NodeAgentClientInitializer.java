/*
 * Builds the pipeline of each new client socket channel. Inbound bytes are decoded, aggregated
 * into whole messages and passed to NodeAgentClientHandler. Outbound objects pass
 * ChunkedWriteHandler and are then encoded.
 */
package argo.agent.net.client.channel;

import argo.agent.net.common.channel.AMPDecoder;
import argo.agent.net.common.channel.AMPEncoder;
import argo.agent.net.common.channel.AMPObjectAggregator;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.stream.ChunkedWriteHandler;

public class NodeAgentClientInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Netty runs outbound writes from the tail toward the head, so writes reach the chunked
        // writer before the encoder.
        pipeline.addLast("encoder", new AMPEncoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
        pipeline.addLast("decoder", new AMPDecoder());
        pipeline.addLast("aggregator", new AMPObjectAggregator());
        pipeline.addLast("handler", new NodeAgentClientHandler());
    }
}
