// Stand-in for Google Analytics' e-commerce ProductAction: the action and transaction fields, keyed for a hit
// (see HitBuilders).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Of the library's action constants, only ACTION_PURCHASE is here, and this stub also lacks the
 * coupon, checkout-step and list setters.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    private ProductAction set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return set("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return set("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return set("&tr", String.valueOf(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return set("&tt", String.valueOf(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return set("&ts", String.valueOf(shipping));
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(fields);
    }
}
