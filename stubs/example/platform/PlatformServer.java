// Stand-in for the game's platform server: a small server on this machine that answers each
// path HandonPlatformApi posts to, over HTTP on 127.0.0.1:8002 for the dev host and over HTTPS on
// 127.0.0.2:8002 for the live host (the test JVM's default SSL context holds its key and trusts
// it: javax.net.ssl.keyStore and trustStore in the pom). Every answer is computed from the
// request: the posted JSON (an object, or a bare number) under "data" and a "state" block. A
// body that is not JSON, or, when a secret is set, a REQ_DATA header that is not the HMAC-SHA256
// hex of the body, gets ret_code -1. The maintenance notice is read from maintenance.json beside
// this file. Tests and the example start it; the platform's host names reach it through the hosts
// file stubs/hosts (-Djdk.net.hosts.file).
package example.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlatformServer {
    public static final int PORT = 8002;
    static final String MAINTENANCE_FILE = "stubs/example/platform/maintenance.json";

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "/v1/trace", "/v1/players/guest_login", "/v1/players/link_firebase", "/v1/players/link_sns",
            "/v1/players/user_by_sns", "/v1/players/user_by_fuid", "/v1/purchases/check_validation",
            "/v1/coupons/use", "/v1/concurrent", "/v1/players/update_info", "/v1/purchases/get_receipt",
            "/v1/players/update_push_info", "/v1/admins/under_maintenance", "/v1/admins/maintenances",
            "/v1/admins/url_list2", "/v2/purchases/receipt_validation"));

    private final HttpServer server;
    private final HttpsServer liveServer;
    private final String secret;
    /** Host and path of the last request, such as "dev.platform.example:8002/v1/trace". */
    public volatile String lastUrl;

    private PlatformServer(String secret) throws IOException, GeneralSecurityException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        liveServer = HttpsServer.create(new InetSocketAddress("127.0.0.2", PORT), 0);
        liveServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        liveServer.createContext("/", this::handle);
        liveServer.start();
    }

    /**
     * Starts the server on 127.0.0.1:8002 (HTTP) and 127.0.0.2:8002 (HTTPS); with a non-empty
     * secret every request must be signed.
     */
    public static PlatformServer start(String secret) throws IOException, GeneralSecurityException {
        return new PlatformServer(secret);
    }

    public void stop() {
        server.stop(0);
        liveServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastUrl = exchange.getRequestHeaders().getFirst("Host") + path;
        if (!PATHS.contains(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(path, body, exchange.getRequestHeaders().getFirst("REQ_DATA")).toString();
        } catch (JSONException e) {
            answer = "{\"state\":{\"ret_code\":-1,\"message\":\"FAIL\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    JSONObject answer(String path, String body, String signature) throws JSONException, IOException {
        // A JSON object, or a bare number such as the game id that loadPopup posts
        Object request = new JSONTokener(body).nextValue();
        if (!(request instanceof JSONObject || request instanceof Number)) throw new JSONException("not JSON: " + body);
        if (secret != null && !secret.isEmpty() && !sign(body).equals(signature)) {
            throw new JSONException("bad signature");
        }
        JSONObject answer = new JSONObject();
        answer.put("data", request);
        if (path.equals("/v1/admins/maintenances")) {
            answer.put("announces", new String(Files.readAllBytes(Paths.get(MAINTENANCE_FILE)), StandardCharsets.UTF_8));
        } else if (path.equals("/v2/purchases/receipt_validation")) {
            answer.put("status", receiptStatus(request instanceof JSONObject ? ((JSONObject) request).optString("receipt") : ""));
        }
        answer.put("state", new JSONObject().put("ret_code", 0).put("message", "SUCCESS"));
        return answer;
    }

    /** "VALID" for a purchased Play receipt (productId and purchaseToken, purchaseState 0), else "INVALID". */
    static String receiptStatus(String receipt) {
        try {
            JSONObject r = new JSONObject(receipt);
            boolean valid = !r.optString("productId").isEmpty() && !r.optString("purchaseToken").isEmpty()
                    && r.optInt("purchaseState", 0) == 0;
            return valid ? "VALID" : "INVALID";
        } catch (JSONException e) {
            return "INVALID";
        }
    }

    private String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
