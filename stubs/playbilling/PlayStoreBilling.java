package playbilling;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store's billing service (plain stand-in, not the real library): a purchase
 * the app asks for is answered by the store, and the stand-in's store leaves every purchase
 * unpaid. The store remembers what it issued, so the server can ask it whether a purchase is real.
 */
public final class PlayStoreBilling {

    /** The answer to a purchase: the store's purchase record and its signature, or nulls when nothing was bought. */
    public interface PurchaseListener {
        void onPurchaseFinished(String purchaseData, String signature);
    }

    /** The store that answers; it gives the purchase record and signature, or null when unpaid. */
    interface Store {
        String[] buy(String productId);
    }

    private static Store store = new Store() {
        @Override
        public String[] buy(String productId) {
            return null;
        }
    };

    /** The signature of each purchase record that the store issued. */
    private static final Map<String, String> issued = new HashMap<String, String>();

    /** Only code beside the tests sets another store. */
    static void setStore(Store newStore) {
        store = newStore;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        String[] purchase = store.buy(productId);
        if (purchase != null) {
            synchronized (issued) {
                issued.put(purchase[0], purchase[1]);
            }
        }
        listener.onPurchaseFinished(purchase == null ? null : purchase[0], purchase == null ? null : purchase[1]);
    }

    /** The store's answer to a server that checks a purchase: whether it issued this record with this signature. */
    public static boolean isIssued(String purchaseData, String signature) {
        synchronized (issued) {
            return signature != null && signature.equals(issued.get(purchaseData));
        }
    }

    private PlayStoreBilling() {

    }
}
