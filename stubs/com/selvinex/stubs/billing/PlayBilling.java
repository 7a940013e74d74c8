// Stand-in for the Google Play billing service (no store on this machine): it knows a few product
// ids with their prices for SKU queries and answers every purchase unpaid. Only test code can make
// it pay, through the package-private `paid` switch.
package com.selvinex.stubs.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayBilling {
    public static final int OK = 0;
    /** The purchase was not paid. */
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    public static final class Product {
        public final String productId;
        public final String title;
        public final long priceAmountMicros;
        public final String currency = "USD";

        Product(String productId, String title, long priceAmountMicros) {
            this.productId = productId;
            this.title = title;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPrice() {
            return String.format(Locale.US, "$%.2f", priceAmountMicros / 1e6);
        }
    }

    public static final class Purchase {
        public final String orderId;
        public final String productId;
        public final String purchaseToken;
        /** What the app attached to the purchase (the SDK puts the game's order id there). */
        public final String developerPayload;

        Purchase(String orderId, String productId, String purchaseToken, String developerPayload) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.developerPayload = developerPayload;
        }
    }

    public interface PurchaseListener {
        void onPurchase(int responseCode, Purchase purchase);
    }

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();
    /** Paid and not yet consumed, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    static boolean paid;
    private static int orders;

    static {
        for (Product p : new Product[]{
                new Product("dq.gem.60", "60 gems", 990_000L),
                new Product("dq.gem.300", "300 gems", 4_990_000L),
                new Product("dq.gem.980", "980 gems", 14_990_000L),
                new Product("dq.month.card", "Monthly card", 4_990_000L)}) {
            PRODUCTS.put(p.productId, p);
        }
    }

    /** The known products among productIds, in the order asked. */
    public static List<Product> querySkuDetails(List<String> productIds) {
        List<Product> found = new ArrayList<>();
        for (String id : productIds) {
            if (PRODUCTS.containsKey(id)) {
                found.add(PRODUCTS.get(id));
            }
        }
        return found;
    }

    public static synchronized void launchBillingFlow(String productId, String developerPayload, PurchaseListener listener) {
        if (!PRODUCTS.containsKey(productId)) {
            listener.onPurchase(ITEM_UNAVAILABLE, null);
        } else if (!paid) {
            listener.onPurchase(USER_CANCELED, null);
        } else {
            Purchase purchase = new Purchase("GPA.3300-" + (++orders), productId, UUID.randomUUID().toString(), developerPayload);
            OWNED.put(purchase.purchaseToken, purchase);
            listener.onPurchase(OK, purchase);
        }
    }

    public static synchronized List<Purchase> queryPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    /** The owned purchase with this token, or null: how the game server checks a token. */
    public static synchronized Purchase findPurchase(String purchaseToken) {
        return OWNED.get(purchaseToken);
    }

    public static synchronized boolean consume(String purchaseToken) {
        return OWNED.remove(purchaseToken) != null;
    }
}
