// Stand-in for the Osano mobile SDK's ConsentManager (the Osano SDK is not served here).
// Consent is kept on the device only, in shared preferences per config and customer id.
package com.osano.mobile_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.osano.mobile_sdk.data.model.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsentManager {
    private static final String PREFS = "osano_consent";

    private final SharedPreferences prefs;
    private final String key;

    private ConsentManager(Builder builder) {
        this.prefs = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.key = builder.customerId + "/" + builder.configId;
    }

    public List<Category> getConsentedCategories() {
        List<Category> result = new ArrayList<>();
        Set<String> keys = prefs.getStringSet(key, new HashSet<>());
        for (Category category : Category.values()) {
            if (keys.contains(category.getKey())) {
                result.add(category);
            }
        }
        return result;
    }

    public void setConsentedCategories(List<Category> categories) {
        Set<String> keys = new HashSet<>();
        for (Category category : categories) {
            keys.add(category.getKey());
        }
        prefs.edit().putStringSet(key, keys).apply();
    }

    public static class Builder {
        private final Context context;
        private String configId;
        private String customerId;
        private String countryCode;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public ConsentManager build() {
            return new ConsentManager(this);
        }
    }
}
