/*
 * Wraps a response nested as json.data.iden; getCaptchaId returns that string and throws if json
 * or data is missing.
 */
package com.solrimex.auth.models;

public class CaptchaIdenResponse {

    private JSONField json;

    public String getCaptchaId() {
        return json.data.iden;
    }

    private class JSONField {
        private DataField data;

        private class DataField {
            private String iden;
        }
    }
}
