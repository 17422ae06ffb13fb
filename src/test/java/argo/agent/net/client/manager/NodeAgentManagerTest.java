/*
 * Exercises NodeAgentManager and the client channel classes against a NodeAgentStandIn started
 * once on a free port and shared by all tests. Calls cover a plain echo, a 300 KiB upload and a
 * 200 KiB download. They also cover each failure kind: an error the agent reports, an unknown
 * command, nothing listening, and no answer in time. Further tests make several calls on one
 * hand-built connection, check buffer release by AMPDecoder, and use an interceptor that answers
 * chosen commands without the network. Payloads come from a fixed-seed Random, and files live in a
 * per-test temporary folder.
 */
package argo.agent.net.client.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import argo.agent.common.exception.ConnectionException;
import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.exception.TimeoutException;
import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.net.client.channel.NodeAgentClientHandler;
import argo.agent.net.client.channel.NodeAgentClientInitializer;
import argo.agent.net.common.channel.AMPDecoder;
import argo.agent.net.common.channel.AMPEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import nodeagent.NodeAgentStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeAgentManagerTest {
    static NodeAgentStandIn agent;
    static int port;

    @TempDir
    Path dir;

    @BeforeAll
    static void startAgent() throws Exception {
        agent = new NodeAgentStandIn(0);
        port = agent.getPort();
    }

    @AfterAll
    static void stopAgent() {
        agent.stop();
    }

    private static MessageMap map(String key, String value) {
        MessageMap map = new MessageMap();
        map.putString(key, value);
        return map;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seed 7 gives the same bytes on every run, which keeps failures reproducible.
        new Random(7).nextBytes(bytes);
        return bytes;
    }

    @Test
    void agentCallReturnsTheMapTheAgentComputed() {
        MessageMap parameter = map("greeting", "hello");
        parameter.putInt("number", 42);

        MessageMap answer = NodeAgentManager.agentCall("127.0.0.1", port, "echo", parameter);

        assertEquals("hello", answer.getString("greeting"));
        assertEquals(42, answer.getInt("number"));
        // count comes back as 2 for the two entries sent here, and as 0 for the empty map in the
        // interceptor test.
        assertEquals(2, answer.getInt("count"));
    }

    @Test
    void uploadedFileArrivesWhole() throws Exception {
        byte[] content = randomBytes(300 * 1024);
        Path source = Files.write(dir.resolve("app.war"), content);
        Path target = dir.resolve("deployed").resolve("app.war");

        // The final argument names the local file sent with the call, and the deployed folder of
        // targetPath does not exist beforehand.
        MessageMap answer = NodeAgentManager.agentCall("127.0.0.1", port, "upload", map("targetPath", target.toString()), source.toString());

        assertEquals("app.war", answer.getString("fileName"));
        // size must equal the 307200 bytes sent, and the written file must match them byte for
        // byte.
        assertEquals(content.length, answer.getLong("size"));
        assertArrayEquals(content, Files.readAllBytes(target));
    }

    @Test
    void fileDownloadReturnsTheFile() throws Exception {
        byte[] content = randomBytes(200 * 1024);
        Path source = Files.write(dir.resolve("server.log"), content);

        DiskFile diskFile = NodeAgentManager.fileDownload("127.0.0.1", port, "download", map("path", source.toString()));

        assertEquals("server.log", diskFile.getOriginalFileName());
        // getOriginalFileName gives the remote name, and getFile points at the local copy whose
        // bytes must match.
        assertArrayEquals(content, Files.readAllBytes(diskFile.getFile().toPath()));
    }

    @Test
    void failuresRaiseTheirExceptions() throws Exception {
        Path missing = dir.resolve("missing.log");
        RuntimeAgentException error = assertThrows(RuntimeAgentException.class,
                () -> NodeAgentManager.agentCall("127.0.0.1", port, "download", map("path", missing.toString())));
        // An error raised in the agent comes back as RuntimeAgentException with the agent's
        // message.
        assertEquals(missing + " doesn't exist.", error.getMessage());

        error = assertThrows(RuntimeAgentException.class, () -> NodeAgentManager.agentCall("127.0.0.1", port, "nope", new MessageMap()));
        assertEquals("There is no request : [nope]", error.getMessage());

        // Opening and closing a ServerSocket yields a port with nothing listening, so the connect
        // fails with ConnectionException.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(ConnectionException.class, () -> NodeAgentManager.agentCall("127.0.0.1", closedPort, "echo", new MessageMap()));

        // This socket accepts connections at the OS level but never answers, so the call with a
        // timeout argument of 1 must end in TimeoutException.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertThrows(TimeoutException.class, () -> NodeAgentManager.agentCall("127.0.0.1", silent.getLocalPort(), "echo", new MessageMap(), 1));
        }
    }

    @Test
    void oneConnectionCarriesSeveralCallsEachWithItsOwnAnswer() throws Exception {
        Path source = Files.write(dir.resolve("app.war"), randomBytes(1024));
        // One event-loop thread is enough for a single connection; shutdownGracefully in finally
        // releases it.
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            // The channel is built by hand so several calls can be made on one connection through
            // its NodeAgentClientHandler.
            Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new NodeAgentClientInitializer())
                    .connect("127.0.0.1", port).sync().channel();
            NodeAgentClientHandler handler = channel.pipeline().get(NodeAgentClientHandler.class);

            // the answer to a call that timed out comes late, and is not taken for the next call's
            assertThrows(TimeoutException.class, () -> handler.agentCall("echo", map("call", "late"), null, 0));
            // The pause lets the late echo answer reach the handler before the next call is made.
            Thread.sleep(1000);

            // a file frame ends its request: the next request on the connection is read as a new one
            MessageMap uploaded = (MessageMap) handler.agentCall("upload", map("targetPath", dir.resolve("app2.war").toString()), source.toString(), 5)
                    .getAmpObjects().get(0);
            assertEquals("app.war", uploaded.getString("fileName"));
            // The answer taken here must be this call's own, second, and not the late one.
            MessageMap echoed = (MessageMap) handler.agentCall("echo", map("call", "second"), null, 5).getAmpObjects().get(0);
            assertEquals("second", echoed.getString("call"));
            channel.close().sync();
        } finally {
            group.shutdownGracefully();
        }
    }

    @Test
    void decodedFrameLeavesNoBufferAllocated() {
        EmbeddedChannel encoder = new EmbeddedChannel(new AMPEncoder());
        encoder.writeOutbound(map("call", "first"));
        ByteBuf frame = encoder.readOutbound();
        UnpooledByteBufAllocator allocator = new UnpooledByteBufAllocator(false);
        // Copying the frame into a buffer from a separate unpooled allocator lets usedHeapMemory
        // show whether the decoder released its input.
        ByteBuf in = allocator.heapBuffer().writeBytes(frame);
        // The encoder's frame is no longer needed once copied.
        frame.release();

        EmbeddedChannel decoder = new EmbeddedChannel(new AMPDecoder());
        decoder.writeInbound(in);
        assertEquals("first", ((MessageMap) decoder.readInbound()).getString("call"));
        // Zero used heap means the decoder released the input buffer after decoding it.
        assertEquals(0, allocator.metric().usedHeapMemory());
    }

    @Test
    void interceptorAnswersInPlaceOfTheNetwork() {
        // The interceptor is global, so it is cleared in the finally block to keep other tests on
        // the network path.
        NodeAgentManager.setInterceptor(new NodeAgentManagerInterceptor() {
            public boolean interceptable(String host, int port, String requestCommand) {
                // Only status requests are answered here; others go over the network.
                return "status".equals(requestCommand);
            }

            public MessageMap agentCall(String host, int port, String requestCommand, MessageMap parameter, String diskFileName, int timeoutSeconds) {
                return map("answeredBy", host + ":" + port);
            }

            public DiskFile fileDownload(String host, int port, String requestCommand, MessageMap parameter, int timeoutSeconds) {
                return null;
            }
        });
        try {
            assertEquals("node1:1", NodeAgentManager.agentCall("node1", 1, "status", new MessageMap()).getString("answeredBy"));
            // echo is not intercepted, so the real agent answers, counting 0 entries for the empty
            // map.
            assertEquals(0, NodeAgentManager.agentCall("127.0.0.1", port, "echo", new MessageMap()).getInt("count"));
        } finally {
            NodeAgentManager.setInterceptor(null);
        }
    }
}
