/*
 * Sends a datagram through UDPAgentManager.agentCall to a loopback socket on a free port and
 * checks that the bytes arrive unchanged.
 */
package argo.agent.net.client.datagram;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UDPAgentManagerTest {

    @Test
    void datagramReachesTheReceiver() throws Exception {
        byte[] datagram = "cpu=12;mem=34".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The five-second timeout makes receive throw instead of blocking forever if nothing
            // arrives.
            receiver.setSoTimeout(5000);

            UDPAgentManager.agentCall("127.0.0.1", receiver.getLocalPort(), datagram);

            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            receiver.receive(packet);
            // Only the first getLength bytes of the 1024-byte buffer were filled, so the rest is
            // cut off before comparing.
            assertArrayEquals(datagram, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }
}
