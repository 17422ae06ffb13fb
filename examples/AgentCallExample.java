/*
 * The node-agent client's one short example: sends an "echo" request with a MessageMap and prints
 * the map that comes back. Start the node-agent stand-in first (see the README).
 *
 *   java -cp 'target/classes:target/lib/*' examples/AgentCallExample.java [HOST] [PORT]
 */
import argo.agent.common.message.MessageMap;
import argo.agent.net.client.manager.NodeAgentManager;

public class AgentCallExample {
    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 7800;

        MessageMap parameter = new MessageMap();
        parameter.putString("greeting", "hello");
        parameter.putInt("number", 42);

        MessageMap answer = NodeAgentManager.agentCall(host, port, "echo", parameter);
        System.out.println(answer);
    }
}
