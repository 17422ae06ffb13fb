/*
 * Stand-in for the node agent, the server program that NodeAgentManager talks to and that is not
 * part of this project. It is built from the project's own server-side pieces: AMPDecoder and
 * AMPObjectAggregator turn the bytes into an AMPRequest, RequestHandlerProxy runs the handler of
 * its command (the handlers of NodeAgentHandlers in this package), and AMPEncoder with a
 * ChunkedWriteHandler sends back an AMPResponseHeader followed by the handler's MessageMap, or by
 * a DiskFile and its content. A failure is answered with STATUS_ERROR and its message.
 *
 *   java -cp 'target/test-classes:target/classes:target/lib/*' nodeagent.NodeAgentStandIn PORT
 */
package nodeagent;

import argo.agent.common.file.DiskFile;
import argo.agent.common.protocol.AMPResponseHeader;
import argo.agent.common.protocol.AMPResponseStatus;
import argo.agent.common.protocol.aggregate.AMPRequest;
import argo.agent.common.reflection.RequestHandlerProxy;
import argo.agent.net.common.channel.AMPDecoder;
import argo.agent.net.common.channel.AMPEncoder;
import argo.agent.net.common.channel.AMPObjectAggregator;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.stream.ChunkedFile;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;

public class NodeAgentStandIn {
    private final EventLoopGroup group = new NioEventLoopGroup(2);
    private final Channel channel;

    public NodeAgentStandIn(int port) throws InterruptedException {
        RequestHandlerProxy.load(NodeAgentStandIn.class.getPackage().getName());

        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new AMPEncoder(), new ChunkedWriteHandler(), new AMPDecoder(), new AMPObjectAggregator(),
                                new RequestDispatcher());
                    }
                });
        channel = bootstrap.bind("127.0.0.1", port).sync().channel();
    }

    public int getPort() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public void stop() {
        channel.close().syncUninterruptibly();
        group.shutdownGracefully();
    }

    static class RequestDispatcher extends SimpleChannelInboundHandler<AMPRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, AMPRequest request) throws Exception {
            AMPResponseHeader header = new AMPResponseHeader();
            Object result;
            try {
                result = RequestHandlerProxy.execute(request.getRequestCommand(), request.getAmpObjects().toArray());
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                header.setStatus(AMPResponseStatus.STATUS_ERROR);
                header.setMessage(String.valueOf(cause.getMessage()));
                ctx.writeAndFlush(header);
                return;
            }

            header.setStatus(AMPResponseStatus.STATUS_NORMAL);
            header.setContentCount(1);
            ctx.write(header);
            if (result instanceof DiskFile) {
                DiskFile diskFile = (DiskFile) result;
                ctx.write(diskFile);
                ctx.write(new ChunkedFile(diskFile.getFile()));
            } else {
                ctx.write(result);
            }
            ctx.flush();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.out.println("Usage : NodeAgentStandIn PORT");
            System.exit(1);
        }
        NodeAgentStandIn standIn = new NodeAgentStandIn(Integer.parseInt(args[0]));
        System.out.println("Node agent stand-in listening on 127.0.0.1:" + standIn.getPort());
    }
}
