/*
 * Turns the inbound byte stream into protocol objects. Each frame starts with an int type; request
 * headers, response headers and message maps then carry a non-negative int length and are decoded
 * only once their whole body has arrived. A disk-file frame instead carries a name, a long size
 * and a boolean flag, followed by that many raw file bytes. For a file, the fields from
 * originalFileSize to newFile hold state across calls: the raw bytes are streamed into a temp
 * file, and a DiskFile is emitted only when the declared size has been written.
 */
package argo.agent.net.common.channel;

import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.common.message.MessagePackableConverter;
import argo.agent.common.protocol.AMPObjectType;
import argo.agent.common.protocol.AMPRequestHeader;
import argo.agent.common.protocol.AMPResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AMPDecoder extends ByteToMessageDecoder {

    /**
     * -1 means no file is in progress and the next bytes start a frame; any other value is the
     * declared size of the file being received.
     */
    private long originalFileSize = -1;
    private long receivefileSize = 0;
    private String diskFileName = null;
    private File file = null;
    private FileOutputStream fos = null;
    private boolean newFile;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
            throws Exception {
        
        Object decoded = decode(in);
        if (decoded != null) {
            out.add(decoded);
        }
    }
    
    private Object decode(ByteBuf in) {
        
        if(originalFileSize == -1) {
            // Eight bytes cover the type and length ints; if the body is still short, the reader
            // index goes back to the mark so the same frame is parsed again once more bytes
            // arrive.
            if(in.readableBytes() < 8)
                return null;
    
            in.markReaderIndex();
    
            int ampObjectType = in.readInt();
            if(AMPObjectType.REQUEST_HEADER == ampObjectType) {
                int objectLength = readLength(in);
                if(objectLength > in.readableBytes()) {
                    in.resetReaderIndex();
                    return null;
                }
    
                return MessagePackableConverter.bytesToMessage(ByteBufUtil.getBytes(in.readSlice(objectLength)), AMPRequestHeader.class);
            } else if(AMPObjectType.RESPONSE_HEADER == ampObjectType) {
                //header
                int objectLength = readLength(in);
                if(objectLength > in.readableBytes()) {
                    in.resetReaderIndex();
                    return null;
                }
    
                return MessagePackableConverter.bytesToMessage(ByteBufUtil.getBytes(in.readSlice(objectLength)), AMPResponseHeader.class);
            } else if(AMPObjectType.MESSAGE_MAP == ampObjectType) {
                int objectLength = readLength(in);
                if(objectLength > in.readableBytes()) {
                    in.resetReaderIndex();
                    return null;
                }
    
                return MessagePackableConverter.bytesToMessage(ByteBufUtil.getBytes(in.readSlice(objectLength)), MessageMap.class);
            } else if(AMPObjectType.DISK_FILE == ampObjectType) {
                int diskFileNameLength = readLength(in);
                // The name plus 8 bytes of size and 1 byte of flag must all be present; the long
                // cast keeps a length near Integer.MAX_VALUE from overflowing. For a 10-byte name,
                // 19 readable bytes are needed.
                if((long) diskFileNameLength + 9 > in.readableBytes()) {
                    in.resetReaderIndex();
                    return null;
                }
                String fileName = in.readSlice(diskFileNameLength).toString(CharsetUtil.UTF_8);
                long fileSize = in.readLong();
                if(fileSize < 0) {
                    throw new CorruptedFrameException("Invalid file size: " + fileSize);
                }
                diskFileName = fileName;
                originalFileSize = fileSize;
                newFile = in.readBoolean();
                
                // An empty file has no bytes after its header, so the state is reset and an empty
                // temp file is created and returned at once.
                if(originalFileSize == 0) {
                    originalFileSize = -1;
                    try {
                        file = File.createTempFile("AgentFile", ".tmp");
                        fos = new FileOutputStream(file);
                    } catch(IOException e) {
                        throw new RuntimeAgentException(e);
                    } finally {
                        try {
                            if(fos != null)
                                fos.close();
                        } catch(IOException ie) {
                        }
                    }
                    
                    return new DiskFile(diskFileName, file, newFile);
                }
            }
            
            // A non-empty file header produces nothing yet; ByteToMessageDecoder calls decode
            // again with the remaining bytes, which then go to the file branch below.
            return null;
            
        }
        
        // A fresh temp file is opened when the first chunk of a file arrives.
        if(receivefileSize == 0) {
            try {
                file = File.createTempFile("AgentFile", ".tmp");
                fos = new FileOutputStream(file);
            } catch(IOException e) {
                try {
                    if(fos != null)
                        fos.close();
                } catch(IOException ie) {
                }
                throw new RuntimeAgentException(e);
            }
        }
        
        // Reads no more than the bytes still owed, so the next frame stays in the buffer; with
        // 1000 declared, 900 received and 300 readable, 100 are written and 200 remain.
        int length = (int) Math.min(in.readableBytes(), originalFileSize - receivefileSize);
        receivefileSize += length;
        try {
            in.readBytes(fos, length);
        } catch(IOException ioe) {
            try {
                if(fos != null)
                    fos.close();
            } catch(IOException ie) {
            }
            throw new RuntimeAgentException(ioe);
        }
        
        // Once the count matches the declared size, the stream is closed, the state is reset for
        // the next frame, and the finished DiskFile is emitted.
        if(originalFileSize == receivefileSize) {
            try {
                if(fos != null)
                    fos.close();
            } catch(IOException ie) {
            }
            originalFileSize = -1;
            receivefileSize = 0;
            return new DiskFile(diskFileName, file, newFile);
        }
        
        return null;

    }

    @Override
    protected void handlerRemoved0(ChannelHandlerContext ctx) throws Exception {
        // the connection ended in the middle of a file: its partial temp file goes
        if(originalFileSize != -1 && receivefileSize > 0) {
            // Only a partly received file is removed here; a completed one was already passed on
            // with its temp file kept.
            fos.close();
            file.delete();
        }
    }

    /**
     * Rejects negative lengths as a corrupt frame before they reach readSlice.
     */
    private static int readLength(ByteBuf in) {
        int length = in.readInt();
        if(length < 0) {
            throw new CorruptedFrameException("Invalid length: " + length);
        }
        return length;
    }

}
