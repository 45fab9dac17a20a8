// Stand-in for the push device-group service that HandonFirebase.addNotificationKey and
// removeNotificationKey post to (https://android.googleapis.com/gcm/googlenotification): a plain
// HTTPS server on 127.0.0.1:443. The host name reaches it through the hosts file stubs/hosts
// (-Djdk.net.hosts.file); its certificate, for android.googleapis.com, is made by the build into
// target/push.p12 and trusted by the test JVM alone (javax.net.ssl.trustStore in the pom).
// Groups are kept in memory per project_id header and notification_key_name:
// - add makes the group with a new notification key when it has none, adds the registration ids
//   and answers {"notification_key": key};
// - remove takes the registration ids out and answers the group's key; a group left empty is
//   dropped;
// - a request without id_token, an unknown operation, a remove from a group that does not exist
//   or of an id that is not in it gets HTTP 400 with {"error": ...}.
// Tests start it; binding port 443 needs root.
package example.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupServer {
    public static final int PORT = 443;
    static final String KEYSTORE_FILE = "target/push.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static class Group {
        final String key = UUID.randomUUID().toString();
        final Set<String> ids = new LinkedHashSet<>();
    }

    // project_id + "/" + notification_key_name -> group
    private final Map<String, Group> groups = new HashMap<>();

    private DeviceGroupServer() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_FILE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/gcm/googlenotification", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:443 with the certificate in target/push.p12. */
    public static DeviceGroupServer start() throws IOException, GeneralSecurityException {
        return new DeviceGroupServer();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            String key = answer(exchange.getRequestHeaders().getFirst("project_id"), new JSONObject(body));
            answer = new JSONObject().put("notification_key", key).toString();
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized String answer(String projectId, JSONObject request) throws JSONException {
        if (request.optString("id_token").isEmpty()) throw new IllegalArgumentException("missing id_token");
        String name = projectId + "/" + request.getString("notification_key_name");
        JSONArray ids = request.getJSONArray("registration_ids");
        String operation = request.getString("operation");
        Group group = groups.get(name);
        if (operation.equals("add")) {
            if (group == null) groups.put(name, group = new Group());
            for (int i = 0; i < ids.length(); i++) group.ids.add(ids.getString(i));
        } else if (operation.equals("remove")) {
            if (group == null) throw new IllegalArgumentException("notification_key not found");
            for (int i = 0; i < ids.length(); i++) {
                if (!group.ids.contains(ids.getString(i))) throw new IllegalArgumentException("registration id not in group: " + ids.getString(i));
            }
            for (int i = 0; i < ids.length(); i++) group.ids.remove(ids.getString(i));
            if (group.ids.isEmpty()) groups.remove(name);
        } else {
            throw new IllegalArgumentException("unknown operation: " + operation);
        }
        return group.key;
    }
}
