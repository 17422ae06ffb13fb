/*
 * Sends a request over a Netty channel as a header, a parameter map and, optionally, a file
 * streamed in chunks, then blocks until a response arrives or the timeout passes.
 * channelRegistered stores the channel that agentCall writes to, so it must run before any call.
 * channelRead0 puts incoming responses on a queue that agentCall polls.
 */
package argo.agent.net.client.channel;

import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.exception.TimeoutException;
import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.common.protocol.AMPRequestHeader;
import argo.agent.common.protocol.aggregate.AMPResponse;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.stream.ChunkedFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeAgentClientHandler extends SimpleChannelInboundHandler<AMPResponse>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeAgentClientHandler.class);

    /**
     * Volatile so that a channel set on the event loop thread is seen by the thread calling
     * agentCall.
     */
    private volatile Channel channel;

    /**
     * Hands responses from the I/O thread to the thread blocked in agentCall.
     */
    final BlockingQueue<AMPResponse> answer = new LinkedBlockingQueue<AMPResponse>();
    
    public AMPResponse agentCall(String requestCommand,
                                 MessageMap parameter,
                                 String diskFileName,
                                 int timeout) 
    {
        AMPResponse result = null;
        
        if (requestCommand == null) {
            throw new RuntimeAgentException("RequestCommand must be not null!");
        }
        
        // The header tells the peer how many parts follow: the parameter map, which is always
        // sent, plus the file if one is given. That makes 2 with a file and 1 without.
        int contentCount = 1;
        DiskFile diskFile = null;
        
        if (diskFileName != null && !diskFileName.isEmpty()) {
            File file = new File(diskFileName);
            // canRead is false for a missing file and for an unreadable one, so both throw before
            // anything is written.
            if (!file.canRead()) {
                throw new RuntimeAgentException("diskFile must be File!");    
            }
            
            diskFile = new DiskFile(file.getName(), file);
            contentCount++;
        }

        AMPRequestHeader ampRequestHeader = new AMPRequestHeader();
        ampRequestHeader.setRequestCommand(requestCommand);
        ampRequestHeader.setContentCount(contentCount);

        // an answer that came after its call timed out is not this call's
        answer.clear();
        channel.write(ampRequestHeader);

        if (parameter == null) {
            // An empty map stands in for a null one, so the part count in the header still holds.
            channel.write(new MessageMap());
        } else {
            channel.write(parameter);
        }
        if (diskFile != null) {
            ChunkedFile chunkedFile = null;
            RandomAccessFile raf = null;
            
            long length = -1;
            if (diskFileName != null && !diskFileName.isEmpty()) {
                try {
                    raf = new RandomAccessFile(diskFileName, "r");
                    length = raf.length();
                    chunkedFile = new ChunkedFile(raf);
                } catch (Exception e) {
                    throw new RuntimeAgentException(e);
                } finally {
                    // length is still -1 only if opening or sizing the file failed; otherwise the
                    // file stays open for ChunkedFile to read.
                    if (length < 0 && raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            throw new RuntimeAgentException(e);
                        }
                    }
                }
            }
            
            channel.write(diskFile);
            channel.write(chunkedFile);
        }
        
        // The writes above are only buffered until this flush.
        channel.flush();

        boolean interrupted = false;
        try {
            for (;;) {
                try {
                    // timeout is in seconds; a null poll means no response came in time.
                    result = answer.poll(timeout, TimeUnit.SECONDS);
                    if (result != null) {
                        return result;
                        
                    } else {
                        throw new TimeoutException("Occured Read Timeout");
                    }
                    
                } catch (InterruptedException ignore) {
                    // An interrupt does not end the wait: the poll restarts with the full timeout,
                    // and the interrupt flag is set again in the finally block.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, AMPResponse msg) throws Exception {
            answer.add(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOGGER.error(cause.getMessage());
        ctx.close();
    }

}
