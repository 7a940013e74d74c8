// Stand-in for the game's server: one local HTTP server (the JDK's HttpServer on 127.0.0.1) that
// answers every URL the SDK requests, decrypting requests and encrypting replies as the client does.
package com.selvinex.stubs.server;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes are registered by path; each computes the whole reply from the call and ServerState.
 * Requests arrive plain, V2-encrypted ("params", AES/ECB with the first 16 characters of
 * SECRETKEY) or V3-encrypted ("encData", AES/CBC with the key in X-Encrypt-Key, wrapped with the
 * RSA public key of the settings); the reply is encrypted the same way.
 */
public final class GameServer {
    public static final int PORT = 18765;
    private static final String SETTINGS_FILE = "src/main/assets/riversdk_config.json";
    private static final String IV = "1234567890123456";
    /**
     * The private half of the settings' RSA_SECRETKEY (PKCS#8, Base64).
     */
    private static final String RSA_PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCbe6iG941swcrVYuW4ubNPuVQI46xGTviQ6vSxsMa7hUB/"
            + "W2AprZpzZnOEMa4AmUKn1xvF/FMGLI7mNeelxOxgG/vAmrVkH/au8fs85XK+TJK2sfWyZf62vZwiokWY3pEIaMUPqHgPEZIW"
            + "ovbsn8M2iE0z7syatWwgeTIINV8wzFEiU4tATL4gpsg8y+U2oDGb9rV60MK4SqBAF4WPDk5g57ACz8UgOkuUx2p8bwxV1Zh6"
            + "Dd4nAGULu6wXiqkettta6472KoRL3bMYiQmi95iij8vhEzmOWJrQfDSoxCtV/0wFmzqlWn/Qka68uOXBHbynpO2tIHHa7vlN"
            + "Zq8xczunAgMBAAECggEAM55WoVQ/NfuSeMxIAs9X6eBXt0nKsF7YY9g1G2baW3gOJRnzb3LMo4JAWINbxqQa/njKJi0ybQrO"
            + "+DuuJ5kcdn3j0xopnU+FSKhaZemw8d+fF5s2PB9jdEy3sMHZxDojwTxzK9Mc5LfLHcvFmWIi35BZvSOK9tPDTXae9x2s+Bhg"
            + "Nj9tgDyLmxib61YnTpoEQls1YBXSIgX6RRsYFtgOO5JesIEWOVv9MRJuPlWMycWrzNnmo/gvrYZ4QkGDIRtuy373NjNjKhOj"
            + "NQXpOMVIDhdH49UAL1NmH782nEALaT3yKq4xJ+RU2cdKNcZ0QHLPJFogfJfyZk5zR7s40E3IAQKBgQDRvaeg3GGhHLM36AsS"
            + "Sqpy2lwBzA4j7bQun3VCuQ33odzNj3t6YSuAtX0C4Ast6t5uWiaVNge64vkgjAUpTexGiByMuy7geTVW6E/MhxGko5ZGSqnC"
            + "+81BofV5QcgCyyU1+N0fcNd3e0bgMO2YqwyK9IW3UEyewXqo8Q53K9/IAQKBgQC9xoKzuSg14B2Ie9bWJgQH4L/bOxX37U1Y"
            + "AYLidHuHUKbzzpJg95dXxSIdMX929IFbJcu/HwCQWQ7QsoXUgBlWro9qpvb88H4p53wDmypwgwVt5rFsl0p7kPsPELVjt2Ze"
            + "NySsRJKaIYgbrX196p7KrJgv3XpxntwT55KE5R/DpwKBgQDCi61R2zk/jPR7teOXGuTRVdOj4xd2ogTQfh3xPt9Cw8OgdCdv"
            + "k3QblbwYD6Ku+71IFJzXKF+xLNkyJE6hSmMP5S6+Jt3LXwJn02I5b0uhMA+ysYyXjKKN72FXEPoqBS5FysmoYS2q6REL4LZy"
            + "Nq6SsU7ag0QeuY5B6B6n0W1oAQKBgFIhdnFnobJnUwC9b8XwX/A04XN0x9YrujxrMwTkmo1+ZzK+5PTYUoRmyZPO1zZZLR6Q"
            + "ZfRJ64mNMW86w9aqtcyg8Wqb5eqj/kYOa8p3vc9BtPjSTVkMxOxjW3Qyq/4C4mfF/7YaW0QfXPN1iwkSoDRgq+CTPqmrsd1f"
            + "bDbdnnijAoGBAMo2EC+SEFuLMJm4ngUNnfxgl4xiQSSWIrdyzsdeanW+/OoL2hQJIUoJowSMCqelF8OdV/cqcKZFy04PYa0U"
            + "JFvuwz8yaF8JWO+oX0Ywzjzgng12RbMW2CWS2sRJLm8w8GgHio8MsmJl690Ccv45i1vTTaVpERZa78NbtLtkjFid";

    private static GameServer instance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final ServerState state = new ServerState();
    private final String secretKey;

    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    public static final class Call {
        public final String method;
        public final String path;
        /** Query and form fields, after decryption. */
        public final Map<String, String> params;
        /** Header names in any case. */
        public final Map<String, String> headers;

        Call(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    private GameServer(String secretKey) {
        this.secretKey = secretKey;
    }

    public static synchronized GameServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            JSONObject settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), StandardCharsets.UTF_8));
            GameServer server = new GameServer(settings.getString("SECRETKEY"));
            AccountRoutes.register(server);
            SettingsRoutes.register(server);
            RoleRoutes.register(server);
            BindRoutes.register(server);
            WebRoutes.register(server);
            FloatRoutes.register(server);
            PushRoutes.register(server);
            PurchaseRoutes.register(server);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "game-server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            instance = server;
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("game server did not start", e);
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Every call received, oldest first. */
    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public ServerState state() {
        return state;
    }

    public static JSONObject ok(JSONObject data) {
        return reply(1, "success", data);
    }

    public static JSONObject fail(String msg) {
        return reply(0, msg, new JSONObject());
    }

    private static JSONObject reply(int result, String msg, JSONObject data) {
        try {
            return new JSONObject().put("result", result).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the call's "sign" is the sign of the named fields' values, in order, followed by
     * the settings' SECRETKEY (a missing field counts as "").
     */
    public static boolean checkSign(Call call, String... fieldsInOrder) {
        StringBuilder content = new StringBuilder();
        for (String field : fieldsInOrder) {
            String value = call.params.get(field);
            content.append(value == null ? "" : value);
        }
        content.append(instance.secretKey);
        return SignUtils.sign(content.toString()).equals(call.params.get("sign"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String aesKey = null;
        boolean v2 = false;
        boolean signed = true;
        try {
            String wrappedKey = headers.get("X-Encrypt-Key");
            if (wrappedKey != null) {
                aesKey = new String(rsaDecrypt(wrappedKey), StandardCharsets.UTF_8);
                byte[] data = aes(Cipher.DECRYPT_MODE, aesKey, IV, params.remove("encData"));
                parseForm(new String(data, StandardCharsets.UTF_8), params);
            } else if ("2.0".equals(params.get("apiSecretVersion")) && params.containsKey("params")) {
                byte[] data = aes(Cipher.DECRYPT_MODE, secretKey.substring(0, 16), null, params.remove("params"));
                JSONObject plain = new JSONObject(new String(data, StandardCharsets.UTF_8));
                Map<String, String> decrypted = new TreeMap<>();
                for (Iterator<String> keys = plain.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    decrypted.put(key, plain.getString(key));
                }
                signed = paramSign(decrypted).equals(decrypted.get("paramSign"));
                params.putAll(decrypted);
                v2 = true;
            }
        } catch (GeneralSecurityException | RuntimeException | JSONException e) {
            // A request that does not decrypt gets a plain answer.
            send(exchange, 400, fail("decrypt failed: " + e).toString());
            return;
        }
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, headers);
        calls.add(call);
        Route route = routes.get(call.path);
        int status = 200;
        JSONObject reply;
        if (route == null) {
            status = 404;
            reply = fail("no route " + call.path);
        } else {
            try {
                reply = signed ? route.handle(call) : fail("paramSign error");
            } catch (Exception e) {
                status = 500;
                reply = fail(String.valueOf(e));
            }
        }
        send(exchange, status, encryptReply(reply.toString(), aesKey, v2));
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * V2's paramSign: the sorted "key=urlencoded(value)" pairs but paramSign itself, joined by "&",
     * then the whole SECRETKEY, signed.
     */
    private String paramSign(Map<String, String> sortedParams) throws IOException {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> param : sortedParams.entrySet()) {
            if (!param.getKey().equals("paramSign")) {
                content.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
        }
        if (content.length() > 0) {
            content.setLength(content.length() - 1);
        }
        return SignUtils.sign(content.append(secretKey).toString());
    }

    private String encryptReply(String json, String aesKey, boolean v2) {
        try {
            if (aesKey != null) {
                return base64(aes(Cipher.ENCRYPT_MODE, aesKey, IV, json));
            }
            if (v2) {
                return new JSONObject().put("params", base64(aes(Cipher.ENCRYPT_MODE, secretKey.substring(0, 16), null, json))).toString();
            }
            return json;
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * @param data Base64 text when decrypting, plain text when encrypting
     */
    private static byte[] aes(int mode, String key, String iv, String data) throws GeneralSecurityException {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        }
        byte[] input = mode == Cipher.DECRYPT_MODE ? Base64.getDecoder().decode(data) : data.getBytes(StandardCharsets.UTF_8);
        return cipher.doFinal(input);
    }

    private static byte[] rsaDecrypt(String wrapped) throws GeneralSecurityException {
        byte[] keyBytes = Base64.getDecoder().decode(RSA_PRIVATE_KEY);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes)));
        return cipher.doFinal(Base64.getDecoder().decode(wrapped));
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
