/*
 * Groups the decoded objects of one exchange into a single message. A request or response header
 * starts an AMPRequest or AMPResponse and sets how many content objects to expect. Each MessageMap
 * or DiskFile after it is added and counted, and once the count equals the expected number the
 * whole message is passed on and the counters reset.
 */
package argo.agent.net.common.channel;

import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;
import argo.agent.common.protocol.AMPObject;
import argo.agent.common.protocol.AMPRequestHeader;
import argo.agent.common.protocol.AMPResponseHeader;
import argo.agent.common.protocol.aggregate.AMPAggregatedMessage;
import argo.agent.common.protocol.aggregate.AMPRequest;
import argo.agent.common.protocol.aggregate.AMPResponse;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class AMPObjectAggregator extends MessageToMessageDecoder<AMPObject> {

    /**
     * -1 until a header arrives; a header that declares 0 contents is emitted at once, since 0
     * equals the received count.
     */
    private int contentCount = -1;
    private int receivedContentCount = 0;
    
    private AMPAggregatedMessage ampAggregatedMessage = null;

    @Override
    protected void decode(ChannelHandlerContext ctx, AMPObject msg, List<Object> out) throws Exception {
        
        AMPAggregatedMessage message = ampAggregatedMessage;
        
        if(msg instanceof AMPRequestHeader) {
            contentCount = ((AMPRequestHeader)msg).getContentCount();
            AMPRequest ampRequest = new AMPRequest();
            ampRequest.setRequestCommand(((AMPRequestHeader)msg).getRequestCommand());
            message = ampRequest;
        } else if(msg instanceof AMPResponseHeader) {
            contentCount = ((AMPResponseHeader)msg).getContentCount();
            AMPResponse ampResponse = new AMPResponse();
            ampResponse.setStatus(((AMPResponseHeader)msg).getStatus());
            ampResponse.setMessage(((AMPResponseHeader)msg).getMessage());
            message = ampResponse;
        } else if(msg instanceof MessageMap) {
            message.addAMPObject(msg);
            receivedContentCount++;
            
        } else if(msg instanceof DiskFile) {
            message.addAMPObject(msg);
            receivedContentCount++;
        }
        
        // While incomplete, the message is kept in the field; a header declaring 2 contents waits
        // through one content and is emitted on the second.
        if(contentCount == -1 || contentCount != receivedContentCount) {
            //아직 다 채워지지 않음
            ampAggregatedMessage = message;
            return;
        }
        
        // Resetting both counters before emitting lets the next header start a new message.
        contentCount = -1;
        receivedContentCount = 0;
        out.add(message);
    }

}
