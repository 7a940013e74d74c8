// Stand-in for the game's server data: accounts, tokens, bindings and roles of the local GameServer.
package com.selvinex.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the server remembers between calls. Access the maps while holding them
 * (synchronized (state.users) { ... }) when iterating.
 */
public final class ServerState {
    /** userId -> {userId, token, loginAccount, userType, binds: {platform: thirdId}} */
    public final Map<String, JSONObject> users = Collections.synchronizedMap(new LinkedHashMap<>());
    /** token -> userId */
    public final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** deviceId -> userId */
    public final Map<String, String> guests = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "userType:thirdUserId" -> userId */
    public final Map<String, String> thirdAccounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** userId -> the last role reported */
    public final Map<String, JSONObject> roles = Collections.synchronizedMap(new LinkedHashMap<>());

    private final SecureRandom random = new SecureRandom();
    private int counter;

    /**
     * A new account of the given type, already in users and tokens.
     */
    public synchronized JSONObject newUser(String userType) {
        counter++;
        String userId = String.valueOf(10000000 + counter * 100 + random.nextInt(100));
        String token = Long.toHexString(random.nextLong()) + Integer.toHexString(counter);
        try {
            JSONObject user = new JSONObject()
                    .put("userId", userId)
                    .put("token", token)
                    .put("loginAccount", "player" + userId)
                    .put("userType", userType)
                    .put("binds", new JSONObject());
            users.put(userId, user);
            tokens.put(token, userId);
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
