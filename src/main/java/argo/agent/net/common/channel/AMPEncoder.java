/*
 * Writes each outbound protocol object as one frame. The frame starts with an int type; headers
 * and message maps follow it with an int length and their serialized bytes. A disk file is
 * followed instead by its UTF-8 name length and bytes, its size as a long and the new-file flag.
 * Only the file's metadata is written here, and AMPDecoder then expects exactly that many raw
 * bytes to follow. Objects of any other type add no bytes.
 */
package argo.agent.net.common.channel;

import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.common.message.MessagePackableConverter;
import argo.agent.common.protocol.AMPObject;
import argo.agent.common.protocol.AMPObjectType;
import argo.agent.common.protocol.AMPRequestHeader;
import argo.agent.common.protocol.AMPResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;

public class AMPEncoder extends MessageToByteEncoder<AMPObject> {

    @Override
    protected void encode(ChannelHandlerContext ctx, AMPObject msg, ByteBuf out) throws Exception {
        
        if(AMPObjectType.REQUEST_HEADER == msg.getType()) {
            AMPRequestHeader ampRequestHeader = (AMPRequestHeader) msg;
            
            byte[] header = MessagePackableConverter.MessageToBytes(ampRequestHeader);
            int headerLength = header.length;
            
            out.writeInt(AMPObjectType.REQUEST_HEADER);
            
            //header
            out.writeInt(headerLength);
            out.writeBytes(header);
            
        } else if(AMPObjectType.RESPONSE_HEADER == msg.getType()) {
            AMPResponseHeader ampResponsetHeader = (AMPResponseHeader) msg;
            
            byte[] header = MessagePackableConverter.MessageToBytes(ampResponsetHeader);
            int headerLength = header.length;
            
            out.writeInt(AMPObjectType.RESPONSE_HEADER);
            
            //header
            out.writeInt(headerLength);
            out.writeBytes(header);

        } else if(AMPObjectType.MESSAGE_MAP == msg.getType()) {
            
            MessageMap messageMap = (MessageMap) msg;
            
            byte[] message = MessagePackableConverter.MessageToBytes(messageMap);
            int messageLength = message.length;
            
            out.writeInt(AMPObjectType.MESSAGE_MAP);
            
            //message
            out.writeInt(messageLength);
            out.writeBytes(message);
            
        } else if(AMPObjectType.DISK_FILE == msg.getType()) {
            
            DiskFile diskFile = (DiskFile) msg;
            
            // The name length is counted in UTF-8 bytes, not characters, to match the decoder's
            // byte-based read.
            byte[] diskFileName = diskFile.getOriginalFileName().getBytes(CharsetUtil.UTF_8);
            
            out.writeInt(AMPObjectType.DISK_FILE);
            
            out.writeInt(diskFileName.length);
            out.writeBytes(diskFileName);
            // The size is taken from the file at encode time, so the content sent after this
            // header must be exactly this many bytes.
            out.writeLong(diskFile.getFile().length());
            out.writeBoolean(diskFile.isNewFile());
        }
    }

}
