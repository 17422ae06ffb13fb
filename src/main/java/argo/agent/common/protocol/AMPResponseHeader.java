/*
 * Header of an agent-protocol response: a status, an optional message and the number of content
 * objects that follow it, packed with MessagePack.
 */
package argo.agent.common.protocol;

import java.io.IOException;

import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.unpacker.Unpacker;

public class AMPResponseHeader implements AMPObject, MessagePackable {
	/**
	 * Starts at the normal status, so a header whose status is never set reports normal.
	 */
	private int status = AMPResponseStatus.STATUS_NORMAL;
	private String message;
	private int contentCount = 0;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	@Override
	public int getType() {
		return AMPObjectType.RESPONSE_HEADER;
	}

	@Override
	public void writeTo(Packer pk) throws IOException {
		// Fields are packed in this order: status, message, contentCount; readFrom must read them
		// in the same order.
		pk.write(status);
		pk.write(message);
		pk.write(contentCount);
	}

	@Override
	public void readFrom(Unpacker u) throws IOException {
		status = u.readInt();
		// A nil message is skipped and kept as null, because readString would fail on nil.
		message = u.trySkipNil() ? null : u.readString();
		contentCount = u.readInt();
	}
}
