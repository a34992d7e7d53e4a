// Stand-in for Google Analytics' e-commerce Product: the fields set, keyed for a hit (see HitBuilders).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub lacks the library's setCouponCode, setPosition and custom dimensions.
 */
public class Product {
    private final Map<String, String> fields = new LinkedHashMap<>();

    private Product set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String id) {
        return set("id", id);
    }

    public Product setName(String name) {
        return set("nm", name);
    }

    public Product setCategory(String category) {
        return set("ca", category);
    }

    public Product setBrand(String brand) {
        return set("br", brand);
    }

    public Product setVariant(String variant) {
        return set("va", variant);
    }

    public Product setPrice(double price) {
        return set("pr", String.valueOf(price));
    }

    public Product setQuantity(int quantity) {
        return set("qt", String.valueOf(quantity));
    }

    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            hit.put(prefix + e.getKey(), e.getValue());
        }
        return hit;
    }
}
