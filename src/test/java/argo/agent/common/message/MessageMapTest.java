/*
 * Round-trips a MessageMap holding every supported value kind through MessagePackableConverter's
 * bytes and back, then checks that keys, key order, values, nulls and nested maps all survive.
 * Finally it checks that decoding a cut-off byte array fails with RuntimeAgentException instead of
 * giving a partial map.
 */
package argo.agent.common.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import argo.agent.common.exception.RuntimeAgentException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageMapTest {

    @Test
    void valuesSurviveMessagePack() {
        MessageMap server = new MessageMap();
        server.putString("id", "se1");
        server.putInt("port", 7100);
        MessageMap map = new MessageMap();
        map.putString("name", "node1");
        // A null value must come back as a key that is present but null.
        map.putString("nothing", null);
        map.putInt("int", -7);
        // 1L << 40 is 1099511627776, beyond int range, so any narrowing to int would show.
        map.putLong("long", 1L << 40);
        map.putDouble("double", 2.5);
        map.putBoolean("alive", true);
        map.putByteArray("bytes", new byte[] { 1, 2, 3 });
        // Nulls inside lists must keep their position: here the middle of three strings, and below
        // the first of two maps.
        map.putStringList("list", Arrays.asList("a", null, "c"));
        map.putMessageMap("server", server);
        map.putMessageMapList("servers", Arrays.asList(null, server));

        MessageMap copy = MessagePackableConverter.bytesToMessage(MessagePackableConverter.MessageToBytes(map), MessageMap.class);

        // Comparing keyList checks that order survives as well as content.
        assertEquals(map.keyList(), copy.keyList());
        assertEquals("node1", copy.getString("name"));
        assertTrue(copy.containsKey("nothing"));
        assertNull(copy.getString("nothing"));
        assertEquals(-7, copy.getInt("int"));
        assertEquals(1L << 40, copy.getLong("long"));
        assertEquals(2.5, copy.getDouble("double"));
        assertTrue(copy.getBoolean("alive"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, copy.getByteArray("bytes"));
        assertEquals(Arrays.asList("a", null, "c"), copy.getStringList("list"));
        assertEquals(7100, copy.getMessageMap("server").getInt("port"));
        List<MessageMap> servers = copy.getMessageMapList("servers");
        assertEquals(2, servers.size());
        assertNull(servers.get(0));
        assertEquals("se1", servers.get(1).getString("id"));

        byte[] bytes = MessagePackableConverter.MessageToBytes(map);
        // Keeping only the first half of the bytes cuts the encoding mid-stream, so decoding must
        // throw.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length / 2);
        assertThrows(RuntimeAgentException.class, () -> MessagePackableConverter.bytesToMessage(truncated, MessageMap.class));
    }
}
