/*
 * The requests that the node-agent stand-in answers, found by RequestHandlerProxy.load.
 */
package nodeagent;

import argo.agent.common.annotations.RequestHandler;
import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.file.DiskFile;
import argo.agent.common.message.MessageMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.msgpack.type.Value;

public class NodeAgentHandlers {

    /** The map it was sent, with "count", the number of its entries. */
    @RequestHandler("echo")
    public MessageMap echo(MessageMap parameter) {
        MessageMap answer = new MessageMap();
        for (Map.Entry<Value, Value> entry : parameter.entrySet()) {
            answer.putValue(entry.getKey().asRawValue().getString(), entry.getValue());
        }
        answer.putInt("count", parameter.size());
        return answer;
    }

    /** Stores the uploaded file at the map's "targetPath". */
    @RequestHandler("upload")
    public MessageMap upload(MessageMap parameter, DiskFile diskFile) throws IOException {
        File target = new File(parameter.getString("targetPath"));
        target.getAbsoluteFile().getParentFile().mkdirs();
        Files.move(diskFile.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

        MessageMap answer = new MessageMap();
        answer.putString("fileName", diskFile.getOriginalFileName());
        answer.putLong("size", target.length());
        return answer;
    }

    /** Sends back the file at the map's "path". */
    @RequestHandler("download")
    public DiskFile download(MessageMap parameter) {
        File file = new File(parameter.getString("path"));
        if (!file.isFile()) {
            throw new RuntimeAgentException(file.getPath() + " doesn't exist.");
        }
        return new DiskFile(file.getName(), file);
    }
}
