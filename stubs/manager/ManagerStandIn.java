/*
 * Stand-in for the manager's HTTP service, which is not part of this project: it answers the one
 * request that argo.install.Modify sends, POST /lena/management/common/resetPw, on 127.0.0.1.
 *
 *   java stubs/manager/ManagerStandIn.java SERVICE_PORT USER_ID [USER_ID ...]
 *
 * A reset is refused ("fail") for an unknown user or for a password that breaks one of the rules
 * Modify prints: more than 8 characters, a letter, a digit and a special character. Otherwise the
 * new password is kept and "success" is answered.
 */
package manager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagerStandIn {

    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public ManagerStandIn(int port, String... userIds) throws IOException {
        for (String userId : userIds) {
            passwords.put(userId, "");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lena/management/common/resetPw", this::resetPassword);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getPassword(String userId) {
        return passwords.get(userId);
    }

    private void resetPassword(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }

        String userId = form.get("usrId");
        String newPassword = form.get("newPw");
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || userId == null || !passwords.containsKey(userId)) {
            answer = json("fail", "unknown user");
        } else if (newPassword == null || newPassword.length() <= 8 || !newPassword.matches(".*[A-Za-z].*")
                || !newPassword.matches(".*[0-9].*") || !newPassword.matches(".*[^A-Za-z0-9].*")) {
            answer = json("fail", "the password breaks the password rules");
        } else {
            passwords.put(userId, newPassword);
            answer = json("success", "The password of " + userId + " has been reset.");
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String result, String message) {
        return "{\"result\": \"" + result + "\", \"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage : ManagerStandIn SERVICE_PORT USER_ID [USER_ID ...]");
            System.exit(1);
        }
        String[] userIds = new String[args.length - 1];
        System.arraycopy(args, 1, userIds, 0, userIds.length);
        new ManagerStandIn(Integer.parseInt(args[0]), userIds);
        System.out.println("Manager stand-in listening on 127.0.0.1:" + args[0]);
    }
}
