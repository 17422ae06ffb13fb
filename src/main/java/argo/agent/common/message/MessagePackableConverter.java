/*
 * Converts MessagePackable objects to MessagePack bytes and back through in-memory streams,
 * wrapping any failure in RuntimeAgentException.
 */
package argo.agent.common.message;

import argo.agent.common.exception.RuntimeAgentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.msgpack.MessagePack;
import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.unpacker.Unpacker;

public class MessagePackableConverter {
	public static byte[] MessageToBytes(MessagePackable message) {
		MessagePack msgpack = new MessagePack();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Packer packer = msgpack.createPacker(out);
		try {
			// Writes to an in-memory buffer, and the result is whatever the packer has written by
			// the time toByteArray is called.
			message.writeTo(packer);
		} catch (Exception e) {
			throw new RuntimeAgentException(e);
		}
		return out.toByteArray();
	}

	public static MessagePackable bytesToMessage(byte[] message, int offset,
			int length, Class<? extends MessagePackable> classType) {
		MessagePackable messagePackable = null;
		try {
			// newInstance needs an accessible no-argument constructor. readFrom then fills the
			// fresh instance from the decoded stream.
			messagePackable = classType.newInstance();
			MessagePack msgpack = new MessagePack();
			// Only the slice of length bytes starting at offset is decoded.
			ByteArrayInputStream in = new ByteArrayInputStream(message, offset,
					length);
			Unpacker unpacker = msgpack.createUnpacker(in);
			messagePackable.readFrom(unpacker);
		} catch (Exception e) {
			throw new RuntimeAgentException(e);
		}
		return messagePackable;
	}

	/**
	 * Typed variant that decodes the whole array and returns it as T, so callers need no cast.
	 */
	public static <T extends MessagePackable> T bytesToMessage(byte[] message,
			Class<T> classType) {
		T messagePackable = null;
		try {
			messagePackable = classType.newInstance();
			MessagePack msgpack = new MessagePack();
			ByteArrayInputStream in = new ByteArrayInputStream(message);
			Unpacker unpacker = msgpack.createUnpacker(in);
			messagePackable.readFrom(unpacker);
		} catch (Exception e) {
			throw new RuntimeAgentException(e);
		}
		return messagePackable;
	}
}
