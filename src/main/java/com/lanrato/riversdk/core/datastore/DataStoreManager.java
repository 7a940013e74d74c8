package com.lanrato.riversdk.core.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.global.biz.GlobalDatastoreUtils;

/**
 * {@link DataStoreManager}
 * The SDK's key-value data store, opened under the name the flavour's utils give.
 */
public class DataStoreManager {

    private SharedPreferences store;

    private DataStoreManager() {
    }

    public static DataStoreManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DataStoreManager INSTANCE = new DataStoreManager();
    }

    public void init(Context context, GlobalDatastoreUtils utils) {
        store = context.getApplicationContext().getSharedPreferences(utils.getStoreName(), Context.MODE_PRIVATE);
    }
}
