/*
 * Robolectric tests that send form fields through NetRequestManager to a GameServer route,
 * /test/echo, that answers with the parameters it received, and check that each encryption mode
 * round-trips. A URL is placed on the V2 encrypt list, the V3 white list, or neither, and the
 * security level in the settings picks plain V3 at "1" or native V3 at "2"; the headers and
 * parameters the server recorded show which mode went out. Further tests call the needEncrypt
 * rules, the key and sign generators, the decrypt services and the OkHttp interceptors directly.
 * tearDown clears the security level so the next test starts without one.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptConfig;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;
import com.lanrato.riversdk.core.net.encrypt.interceptors.DecryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptorV3;
import com.lanrato.riversdk.core.net.encrypt.services.NativeNetDecryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NativeNetEncryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetEncryptServiceV3;
import com.lanrato.riversdk.core.security.SDKNativeMgr;
import com.lanrato.riversdk.host.ResourceHostProvider;
import com.selvinex.stubs.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Job 20: the SDK's client encrypts requests (V2, V3, native V3) and decrypts the replies of the
 * server stand-in; then the rules the encryption rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestEncryptionTest {
    private Context context;
    private GameServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(context);
        server = GameServer.start();
        // The reply's data is the parameter map the server saw, so assertEchoed can compare it
        // with the fields that were sent.
        server.route("/test/echo", call -> GameServer.ok(new JSONObject(call.params)));
    }

    @After
    public void tearDown() {
        // Null unsets the security level, which would otherwise carry into the next test through
        // the shared settings object.
        securityLevel(null);
    }

    private String url(String path) {
        // Each test uses its own case value, so listing one URL for encryption leaves other tests'
        // URLs alone and send can pick its call out of the server's records.
        return ResourceHostProvider.getInstance().buildUrl(1, "test/echo?case=" + path);
    }

    private void securityLevel(String level) {
        ConfigManager.getInstance().getSettings(context).setSecurityLevel(level);
    }

    /** Sends {a: "1", b: "x y&z"} through NetRequestManager; returns the reply and the call the server saw. */
    private Object[] send(String url) throws Exception {
        Bundle params = new Bundle();
        // "x y&z" holds a space and an ampersand, so it comes back intact only if encoding and
        // encryption keep it; assertValuesNotLogged searches the logs for this same string.
        params.putString("b", "x y&z");
        params.putString("a", "1");
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        NetRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), false,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        reply.complete(result);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        reply.completeExceptionally(new AssertionError(errorMsg));
                    }
                });
        // The callback runs off the test thread, so the future waits up to 10 seconds, and an
        // error reply makes get fail the test.
        JSONObject json = reply.get(10, TimeUnit.SECONDS);
        GameServer.Call sentCall = null;
        for (GameServer.Call call : server.calls()) {
            // The last recorded call whose case matches the URL's ending is kept; with no match
            // the second element is null.
            if (url.endsWith("case=" + call.params.get("case"))) {
                sentCall = call;
            }
        }
        return new Object[]{json, sentCall};
    }

    /** The encryption logs of these tags name the sent fields but hold none of their plain values. */
    private static void assertValuesNotLogged(String... tags) {
        for (String tag : tags) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // The log line is the assertion message, so a failure shows which line held the
                // plain value.
                assertFalse(item.msg, item.msg.contains("x y&z"));
            }
        }
    }

    private static void assertEchoed(Object[] sent) throws Exception {
        JSONObject reply = (JSONObject) sent[0];
        // The whole reply is the failure message, so a wrong result shows exactly what came back.
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        assertEquals("1", reply.getJSONObject("data").getString("a"));
        assertEquals("x y&z", reply.getJSONObject("data").getString("b"));
    }

    @Test
    public void v2RequestIsEncryptedAndSignedAndItsReplyDecrypted() throws Exception {
        String url = url("v2");
        // Being on NetEncryptConfig's encrypt list selects V2 for this URL.
        NetEncryptConfig.addEncryptUrl(url);
        Object[] sent = send(url);
        GameServer.Call call = (GameServer.Call) sent[1];
        // The server decrypted "params" and found paramSign to match the sorted, encoded fields.
        assertEquals("2.0", call.params.get("apiSecretVersion"));
        assertTrue(call.params.containsKey("paramSign"));
        assertEchoed(sent);
        assertValuesNotLogged("DefNetEncryptService");
    }

    @Test
    public void v3RequestAtLevelOneIsEncryptedAndItsReplyDecrypted() throws Exception {
        String url = url("v3");
        // White list plus level "1" selects the non-native V3 path, as the headers below show.
        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        securityLevel("1");
        Object[] sent = send(url);
        GameServer.Call call = (GameServer.Call) sent[1];
        assertEquals("3.0", call.headers.get("X-Encrypt-Version"));
        assertNull(call.headers.get("X-Encrypt-Native"));
        assertEquals("android", call.params.get("devicePlate"));
        assertEchoed(sent);
        assertValuesNotLogged("NetEncryptServiceV3");
    }

    @Test
    public void nativeV3RequestAtLevelTwoIsEncryptedAndItsReplyDecrypted() throws Exception {
        String url = url("native");
        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        // Level "2" on a white-listed URL switches to the native V3 service, which adds the native
        // flag and a key header.
        securityLevel("2");
        Object[] sent = send(url);
        GameServer.Call call = (GameServer.Call) sent[1];
        assertEquals("1", call.headers.get("X-Encrypt-Native"));
        assertTrue(call.headers.containsKey("X-Encrypt-Key"));
        assertEchoed(sent);
    }

    @Test
    public void unlistedUrlGoesOutPlain() throws Exception {
        // Level "1" is set but the URL is on no list, so it goes out with neither the V3 key
        // header nor the V2 version parameter and still echoes.
        securityLevel("1");
        Object[] sent = send(url("plain"));
        GameServer.Call call = (GameServer.Call) sent[1];
        assertFalse(call.headers.containsKey("X-Encrypt-Key"));
        assertFalse(call.params.containsKey("apiSecretVersion"));
        assertEchoed(sent);
    }

    @Test
    public void needEncryptTakesPostOnlyExcludedBeforeListedAndTheSecurityLevel() {
        String url = url("rules");
        NetEncryptConfig.addEncryptUrl(url);
        // The method check ignores case, so "post" passes while GET does not; once the URL is also
        // excluded, exclusion wins over the listing.
        assertTrue(NetEncryptConfig.needEncrypt(url, "post"));
        assertFalse(NetEncryptConfig.needEncrypt(url, "GET"));
        NetEncryptConfig.addExcludedUrl(url);
        assertFalse(NetEncryptConfig.needEncrypt(url, "POST"));

        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        securityLevel("1");
        // At level "1" the non-native V3 service claims the URL and the native one refuses it; at
        // "2" the roles swap, so the level picks one of the two.
        assertTrue(new NetEncryptServiceV3().needEncrypt(url, "POST"));
        assertFalse(new NetEncryptServiceV3().needEncrypt(url, "GET"));
        assertFalse(new NativeNetEncryptServiceV3().needEncrypt(url, "POST"));
        securityLevel("2");
        assertFalse(new NetEncryptServiceV3().needEncrypt(url, "POST"));
        assertTrue(new NativeNetEncryptServiceV3().needEncrypt(url, "POST"));
        // Once black-listed, the URL is refused by the native service even though it is still
        // white-listed.
        NetEncryptManagerV3.INSTANCE.addBlackURL(url);
        assertFalse(new NativeNetEncryptServiceV3().needEncrypt(url, "POST"));
    }

    @Test
    public void signedKeyDecryptsOneReplyAndAFailedDecryptKeepsTheBody() {
        String url = url("once");
        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        securityLevel("2");
        NativeNetEncryptServiceV3 encrypt = new NativeNetEncryptServiceV3();
        // Key and sign are made for this URL and method, and the body is encrypted natively with
        // the same key.
        String key = encrypt.generateEncryptKey(url, "POST");
        String sign = encrypt.generateEncryptSign(url, "POST", key);
        String body = SDKNativeMgr.netEncryptV3Data(url, "{\"result\":1}", key);
        NativeNetDecryptServiceV3 decrypt = new NativeNetDecryptServiceV3();
        assertEquals("{\"result\":1}", decrypt.decrypt(url, "h", "/p", "POST", sign, body));
        // The same sign decrypts only once: the second call returns the body unchanged instead of
        // failing.
        assertEquals(body, decrypt.decrypt(url, "h", "/p", "POST", sign, body));

        String sign2 = encrypt.generateEncryptSign(url, "POST", key);
        // A fresh sign is made; given input that is not valid ciphertext, both non-native decrypt
        // calls return it as it came.
        assertEquals("not base64 {}", new NetDecryptServiceV3().decrypt(url, "h", "/p", "POST", sign2, "not base64 {}"));
        assertEquals("not base64 {}", new NetEncryptServiceV3().decryptV3(url, "h", "/p", "POST", key, "not base64 {}"));
    }

    @Test
    public void decryptInterceptorWithoutKeyPassesTheReplyOn() throws Exception {
        String url = url("nokey");
        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        // Only the decrypt interceptor is installed, so the request goes out plain and, with no
        // key from an encrypt step, the reply passes through and parses as the echo.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DecryptInterceptor(new NativeNetDecryptServiceV3())).build();
        Request request = new Request.Builder().url(url).post(new FormBody.Builder().add("a", "1").build()).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals("1", reply.getJSONObject("data").getString("a"));
        }
    }

    @Test
    public void emptyRepliesReachTheCallerAsEmptyBodies() throws Exception {
        String url = url("empty");
        NetEncryptManagerV3.INSTANCE.addWhiteURL(url);
        securityLevel("1");
        // Answers every request with an empty 200 body without reaching the network; added last,
        // it runs after encryption.
        Interceptor emptyReply = chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK")
                .body(ResponseBody.create(null, 0, Okio.buffer(Okio.source(new ByteArrayInputStream(new byte[0]))))).build();
        // Interceptors run in the order added, so DecryptInterceptor handles the response last on
        // the way back and must hand the empty body on as "" rather than fail.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DecryptInterceptor(new NativeNetDecryptServiceV3()))
                .addInterceptor(new EncryptInterceptorV3(new NetEncryptServiceV3()))
                .addInterceptor(emptyReply).build();
        Request request = new Request.Builder().url(url).post(new FormBody.Builder().add("a", "1").build()).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals("", response.body().string());
        }
    }
}
