/*
 * Models a login response whose json holds either login data (cookie and modhash) or a list of
 * errors. Each error arrives as a list of strings and is turned into an Error object only when a
 * getter is called, so every call builds new objects.
 */
package com.solrimex.auth.models;

import java.util.ArrayList;
import java.util.List;

public class LoginResponse {
    private InnerJson json;

    public static class InnerJson {
        private LoginInfo data;
        private List<List<String>> errors;

        public static class LoginInfo {
            private String cookie;
            private String modhash;

            public String getCookie() {
                return cookie;
            }

            public String getModhash() {
                return modhash;
            }
        }

        public LoginInfo getData() {
            return data;
        }

        /**
         * Never returns null: a missing errors list gives an empty list, and each entry becomes a
         * fresh Error.
         */
        public List<Error> getErrors() {
            List<Error> newErrors = new ArrayList<Error>();
            if (errors != null) {
                for (List<String> err : errors) {
                    newErrors.add(new Error(err));
                }
            }
            return newErrors;
        }

        /**
         * Returns null when there are no errors, so callers can test this instead of checking for
         * an empty list.
         */
        public Error getFirstError() {
            return errors != null && errors.size() > 0 ? new Error(errors.get(0)) : null;
        }
    }

    public LoginResponse.InnerJson getJson() {
        return json;
    }

    public static class Error {
        public Error() {
        }

        /**
         * Only a list of exactly three strings fills the fields, read in the order name, message,
         * field; a null list or any other size leaves all three null.
         */
        public Error(List<String> error) {
            this();
            if (error != null && error.size() == 3) {
                name = error.get(0);
                message = error.get(1);
                field = error.get(2);
            }
        }

        public String name = null;
        public String field = null;
        public String message = null;
    }
}
