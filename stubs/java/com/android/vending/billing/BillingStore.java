package com.android.vending.billing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which no registry serves. Prices come from the
 * listing file billing-listing.properties (ID = price in reais); every purchase answers unpaid,
 * and nothing is owned unless a test's own call to setOwned makes it so.
 */
public class BillingStore {

    private static BillingStore instance;

    private final Properties listing = new Properties();
    private final Set<String> owned = new LinkedHashSet<>();

    public static synchronized BillingStore getInstance() {
        if (instance == null) {
            instance = new BillingStore();
        }
        return instance;
    }

    private BillingStore() {
        try (InputStream in = BillingStore.class.getResourceAsStream("/billing-listing.properties")) {
            listing.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The listed prices, in micros, of those IDs that the store sells.
     */
    public Map<String, Long> queryPriceMicros(List<String> ids) {
        Map<String, Long> prices = new LinkedHashMap<>();
        for (String id : ids) {
            String price = listing.getProperty(id);
            if (price != null) prices.put(id, Math.round(Double.parseDouble(price) * 1000000));
        }
        return prices;
    }

    public static String formatPrice(long micros) {
        return String.format(new Locale("pt", "BR"), "R$ %.2f", micros / 1000000.0);
    }

    /**
     * True only when the ID is owned already: the stand-in takes no payment.
     */
    public synchronized boolean purchase(String id) {
        return owned.contains(id);
    }

    public synchronized List<String> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    /**
     * For tests only: marks an ID as owned by the user, or not.
     */
    public synchronized void setOwned(String id, boolean isOwned) {
        if (isOwned) owned.add(id);
        else owned.remove(id);
    }
}
