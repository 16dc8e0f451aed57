/*
 * Gson deserializer for a list of replies: a JSON array becomes an ArrayList with one
 * CommentWrapper per element, in array order. Each element is handed back to the Gson context, so
 * whatever adapter is registered for CommentWrapper applies.
 */
package com.solrimex.requests.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrimex.requests.models.CommentWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RepliesDeserializer implements JsonDeserializer<List<CommentWrapper>> {
    @Override
    public List<CommentWrapper> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<CommentWrapper> replies = null;
        if (json.isJsonArray()) {
            JsonArray replyArray = json.getAsJsonArray();
            // Sized to the array so adding every element never grows the list.
            replies = new ArrayList<>(replyArray.size());
            for (JsonElement replyJson : replyArray) {
                CommentWrapper reply = context.deserialize(replyJson, CommentWrapper.class);
                replies.add(reply);
            }
        }
        // Any input that is not an array, such as a string or JSON null, gives null rather than an
        // empty list.
        return replies;
    }
}
