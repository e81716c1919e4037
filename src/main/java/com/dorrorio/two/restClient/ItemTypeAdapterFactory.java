/*
 * When registered with Gson, it gives every type an adapter that first parses the value into a
 * JsonElement tree. If that tree is an object with an object under "data", it swaps in that inner
 * object. It then hands the tree to the adapter Gson would have used otherwise.
 */
package com.dorrorio.two.restClient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an item from its "data" member when a JSON object wraps it there; anything else is read
 * as it is.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate is the next adapter for the type
        // and reading does not loop back here.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is unchanged, so the output has no "data" wrapper.
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // {"data":{"id":"7"}} is read as {"id":"7"}, but {"data":[1]} is read whole.
                    // Nested fields pass through this adapter too, so they are unwrapped the same
                    // way.
                    if (jsonObject.has("data") && jsonObject.get("data").isJsonObject()) {
                        jsonElement = jsonObject.get("data");
                    }
                }
                return delegate.fromJsonTree(jsonElement);
            }
        };
    }
}
