/*
 * hasError and getComment read the reply's nested json.errors and json.data.things, and a missing
 * level is handled rather than thrown.
 */
package com.solrimex.requests.models;

import com.solrimex.auth.models.LoginResponse;

import java.util.List;

/**
 * The reply to posting or editing a comment with api_type=json: errors, or the comment itself.
 */
public class PostedComment {
    private InnerJson json;

    public static class InnerJson {
        private List<List<String>> errors;
        private Things data;

        public LoginResponse.Error getFirstError() {
            // Only the first error row is wrapped in a LoginResponse.Error, and an empty list
            // counts as no error.
            return errors != null && errors.size() > 0 ? new LoginResponse.Error(errors.get(0)) : null;
        }
    }

    private static class Things {
        private List<CommentWrapper> things;
    }

    public InnerJson getJson() {
        return json;
    }

    public boolean hasError() {
        // A reply with no json object counts as an error.
        return json == null || json.getFirstError() != null;
    }

    public Comment getComment() {
        // A null or empty level at any depth gives null.
        if (json == null || json.data == null || json.data.things == null || json.data.things.isEmpty()) {
            return null;
        }
        return json.data.things.get(0).getData();
    }
}
