/*
 * Gson deserializer that turns a JSON string of escaped HTML into HtmlText, trims it, then
 * rewrites its URL spans against the base URI given to the constructor; any element that is not a
 * JSON string yields null.
 */
package com.solrimex.requests.serialization;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solrimex.requests.models.HtmlText;

import java.lang.reflect.Type;

public class HtmlTextDeserializer implements JsonDeserializer<HtmlText> {

    /**
     * Base used by replaceUrlSpans for every value this instance deserializes.
     */
    private Uri baseUri;

    public HtmlTextDeserializer(Uri baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public HtmlText deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        HtmlText output = null;
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            JsonPrimitive text = json.getAsJsonPrimitive();
            output = HtmlText.fromEscapedHtml(text.getAsString());
            // Each result is assigned back to output, so the order is parse, then trim, then
            // resolve links against baseUri.
            output = output.trim();
            output = output.replaceUrlSpans(baseUri);
        }
        return output;
    }
}
