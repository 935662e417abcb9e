/*
 * Tokens are made locally from random UUIDs and kept in shared preferences with no server call,
 * unlike the push service's InstanceID, which fetches tokens from its server and can fail with an
 * IOException.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's InstanceID (the push service is not rebuilt): hands out a
 * token for this app instance and sender and keeps it on the device until it is deleted.
 */
public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            store.edit().putString("id", id).apply();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws java.io.IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).apply();
        }
        return token;
    }

    public String getToken(String authorizedEntity, String scope) throws java.io.IOException {
        return getToken(authorizedEntity, scope, null);
    }

    public void deleteToken(String authorizedEntity, String scope) throws java.io.IOException {
        store.edit().remove("token|" + authorizedEntity + "|" + scope).apply();
    }

    public void deleteInstanceID() throws java.io.IOException {
        store.edit().clear().apply();
    }
}
