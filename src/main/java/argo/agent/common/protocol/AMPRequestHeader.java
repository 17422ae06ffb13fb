/*
 * Request header carrying a command string and a content count. It is serialized with MessagePack
 * in a fixed order: the command first, then the count.
 */
package argo.agent.common.protocol;

import java.io.IOException;

import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.unpacker.Unpacker;

public class AMPRequestHeader implements AMPObject, MessagePackable {
	private String requestCommand;
	/**
	 * Stays 0 until set or read from a stream.
	 */
	private int contentCount = 0;

	public String getRequestCommand() {
		return requestCommand;
	}

	public void setRequestCommand(String requestCommand) {
		this.requestCommand = requestCommand;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	@Override
	public int getType() {
		return AMPObjectType.REQUEST_HEADER;
	}

	@Override
	public void writeTo(Packer pk) throws IOException {
		pk.write(requestCommand);
		pk.write(contentCount);
	}

	/**
	 * Reads the fields in the same order writeTo writes them, so changing one order without the
	 * other misaligns decoding.
	 */
	@Override
	public void readFrom(Unpacker u) throws IOException {
		requestCommand = u.readString();
		contentCount = u.readInt();
	}
}
