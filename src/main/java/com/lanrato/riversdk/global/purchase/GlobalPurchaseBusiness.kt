/*
 * Queries Play products, launches purchases and hands each paid purchase to deliver, which posts
 * it with the game and user ids to the server. purchase and checkPurchaseHistory both end in
 * deliver, but only purchase passes a PurchaseInfo, so a resent purchase goes out with null roleId
 * and serverId. Every outcome reaches the SDKCallback through report, which logs it and defers the
 * call through ThreadHelper.
 */
package com.lanrato.riversdk.global.purchase

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ThreadHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.encrypt.NetEncryptConfig
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.util.ErrorDialogSwitch
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.host.ResourceHostProvider
import com.selvinex.stubs.billing.PlayBilling
import org.json.JSONArray
import org.json.JSONObject

/**
 * Products and purchases through Google Play billing. A paid purchase is verified by the server
 * ("google_play/callback", which delivers it) before it is consumed, so one the app could not
 * finish stays owned and is sent again by checkPurchaseHistory.
 */
class GlobalPurchaseBusiness {

    companion object {
        private const val TAG = "GlobalPurchaseBusiness"
        private const val PURCHASE_CALLBACK_PATH = "google_play/callback"
    }

    /**
     * Status 1 with the products billing knows among productIds; status 0 when it knows none.
     */
    fun querySkuDetails(activity: Activity, cpIndex: Int, productIds: List<String>, callback: SDKCallback) {
        // Products that billing does not return are left out, so the result can hold fewer entries
        // than productIds.
        val products = PlayBilling.querySkuDetails(productIds)
        if (products.isEmpty()) {
            callback.onResult(0, hashMapOf("msg" to "no product found for $productIds"))
            return
        }
        val array = JSONArray()
        products.forEach {
            array.put(JSONObject().put("productId", it.productId).put("title", it.title).put("price", it.price)
                .put("currency", it.currency).put("priceAmountMicros", it.priceAmountMicros))
        }
        // The products go back as one JSON array string, and cpIndex is echoed unchanged as a
        // string.
        callback.onResult(1, hashMapOf("cpIndex" to cpIndex.toString(), "products" to array.toString()))
    }

    /**
     * purchaseType 2 opens the payment selection page with the order; any other type buys the
     * product through billing.
     */
    fun purchase(activity: Activity, extData: Bundle, callback: SDKCallback) {
        val purchaseInfo = PurchaseInfo(extData)
        // Type 2 hands the order to the web payment page and returns without calling callback
        // here.
        if (purchaseInfo.purchaseType == 2) {
            GlobalWebViewUtil.openSelectPaymentWebView(activity, purchaseInfo)
            return
        }
        // Only OK with a non-null purchase goes on to server delivery; every other outcome, OK
        // with no purchase included, ends in status 0.
        PlayBilling.launchBillingFlow(purchaseInfo.productId, purchaseInfo.cpOrderId) { code, purchase ->
            if (code == PlayBilling.OK && purchase != null) {
                deliver(activity, purchase, purchaseInfo, callback)
                return@launchBillingFlow
            }
            // ITEM_UNAVAILABLE gets a message naming the product; every other failure code shares
            // the generic message.
            val msg = if (code == PlayBilling.ITEM_UNAVAILABLE) "product ${purchaseInfo.productId} is not available"
            else "the purchase was not paid"
            LogHelper.w(TAG, "purchase failed: code=$code $msg")
            // The alert appears only while ErrorDialogSwitch is not closed; the callback is called
            // either way.
            if (!ErrorDialogSwitch.isClosed) {
                AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
            }
            callback.onResult(0, hashMapOf("code" to code.toString(), "msg" to msg))
        }
    }

    /**
     * Sends every paid purchase not yet consumed to the server again.
     */
    fun checkPurchaseHistory(context: Context, callback: SDKCallback?) {
        // Each purchase is delivered on its own, so callback can be called once per purchase, and
        // not at all when queryPurchases returns none.
        PlayBilling.queryPurchases().forEach { deliver(context, it, null, callback) }
    }

    private fun deliver(context: Context, purchase: PlayBilling.Purchase, purchaseInfo: PurchaseInfo?, callback: SDKCallback?) {
        // cpOrderId is read from the purchase's developerPayload rather than from PurchaseInfo, so
        // resends from history take it from the same source.
        val params = Bundle().apply {
            putString("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"))
            putString("userId", UserInformation.getInstance().userId)
            putString("orderId", purchase.orderId)
            putString("productId", purchase.productId)
            putString("purchaseToken", purchase.purchaseToken)
            putString("cpOrderId", purchase.developerPayload)
            putString("roleId", purchaseInfo?.roleId)
            putString("serverId", purchaseInfo?.serverId)
        }
        val url = ResourceHostProvider.getInstance().buildUrl(1, PURCHASE_CALLBACK_PATH)
        // The purchase goes to the server encrypted (V2), through the callback processor NetEncryptConfig names.
        NetEncryptConfig.addEncryptUrl(url)
        NetRequestManager.getInstance().request(context.applicationContext, url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackSuccess(result: JSONObject?) {
                    // A null result does not equal 1 and falls into the failure branch; consume
                    // runs only on result 1, so any other reply leaves the purchase owned.
                    if (result?.optInt("result") == 1) {
                        PlayBilling.consume(purchase.purchaseToken)
                        report(callback, 1, hashMapOf("orderId" to purchase.orderId, "productId" to purchase.productId,
                            "cpOrderId" to (purchase.developerPayload ?: "")))
                    } else {
                        report(callback, 0, hashMapOf("msg" to (result?.optString("msg") ?: "")))
                    }
                }

                // A request error leaves the purchase unconsumed and reports status 0 with the
                // error text, or "" when it is null.
                override fun callbackError(errorMsg: String?) {
                    report(callback, 0, hashMapOf("msg" to (errorMsg ?: "")))
                }
            })
    }

    /**
     * The result is always logged; a null callback, which checkPurchaseHistory may pass, gets
     * nothing, and a present one is posted through ThreadHelper with zero delay instead of being
     * called inline.
     */
    private fun report(callback: SDKCallback?, status: Int, data: Map<String, String>) {
        LogHelper.i(TAG, "purchase delivered: status=$status $data")
        if (callback != null) {
            ThreadHelper.getInstance().postDelayed({ callback.onResult(status, data) }, 0)
        }
    }
}
