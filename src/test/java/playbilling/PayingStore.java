package playbilling;

import java.util.UUID;

/**
 * A store that takes payment, for the subscribe test alone: each purchase gets a new order and a
 * signature, as a store issues them.
 */
public final class PayingStore implements PlayStoreBilling.Store {

    /** Gives the billing stand-in this paying store, or a store that leaves purchases unpaid again. */
    public static void install(boolean paying) {
        PlayStoreBilling.setStore(paying ? new PayingStore() : productId -> null);
    }

    @Override
    public String[] buy(String productId) {
        String order = UUID.randomUUID().toString();
        return new String[] {"{\"orderId\":\"" + order + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}",
                UUID.randomUUID().toString()};
    }
}
