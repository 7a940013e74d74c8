package com.lanrato.riversdk.core.tca.actions.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link ShowPurchaseMsgsAction}
 * The TCA action that shows purchase messages; init opens the store the messages are kept in.
 */
public class ShowPurchaseMsgsAction {

    private static final String SP_NAME = "RIVERSDK_PURCHASE_MSGS";
    private static SharedPreferences msgStore;

    public static void init(Context context) {
        msgStore = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
