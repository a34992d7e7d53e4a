// Stand-in for Google Analytics' hit builders: each builds the hit as a map of Measurement Protocol keys
// ("&t" hit type, "&ec"/"&ea"/"&el" event fields, "&pr<n>.." products, product action fields).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * The library's HitBuilder also offers set and custom dimensions and metrics, which this stub
     * lacks.
     */
    public static class HitBuilder {
        final Map<String, String> map = new LinkedHashMap<>();

        HitBuilder(String type) {
            map.put("&t", type);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(map);
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        private int products;

        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            map.putAll(product.build("&pr" + ++products));
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            map.putAll(action.build());
            return this;
        }
    }

    /**
     * Unlike the library's EventBuilder, this one has no setValue, addProduct or setProductAction.
     */
    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }
    }
}
