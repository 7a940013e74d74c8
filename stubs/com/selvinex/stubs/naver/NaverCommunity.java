// Stand-in for the Naver community (cafe) SDK, which cannot be had here: showMainView opens a
// plain dialog in its place.
package com.selvinex.stubs.naver;

import android.app.Activity;
import android.app.AlertDialog;

public final class NaverCommunity {
    public static void showMainView(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Naver community")
                .setMessage("The game's community")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
