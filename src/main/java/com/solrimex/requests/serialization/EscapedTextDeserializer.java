/*
 * Gson deserializer that builds an EscapedText from a JSON string holding escaped HTML and calls
 * trim on it; any element that is not a JSON string, such as an object, array, number or JSON
 * null, yields null instead of throwing.
 */
package com.solrimex.requests.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solrimex.requests.models.EscapedText;

import java.lang.reflect.Type;

public class EscapedTextDeserializer implements JsonDeserializer<EscapedText> {
    @Override
    public EscapedText deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        EscapedText output = null;
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            JsonPrimitive text = json.getAsJsonPrimitive();
            output = EscapedText.fromEscapedHtml(text.getAsString());
            output.trim();
        }
        return output;
    }
}
