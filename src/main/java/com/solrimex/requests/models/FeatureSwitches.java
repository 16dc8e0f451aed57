/*
 * Gson fills both fields from the features reply, and either is null when the reply leaves it out.
 */
package com.solrimex.requests.models;

import java.util.Map;

/**
 * The server's feature switches for this app version, and whether it must be upgraded.
 */
public class FeatureSwitches {
    private Map<String, String> features;
    private UpgradeInfo upgrade;

    public static class UpgradeInfo {
        /**
         * A primitive, so it reads false when the reply has no required field.
         */
        private boolean required;
        private String message;
        private String link;

        public boolean isRequired() {
            return required;
        }

        public String getMessage() {
            return message;
        }

        public String getLink() {
            return link;
        }
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public UpgradeInfo getUpgrade() {
        return upgrade;
    }
}
