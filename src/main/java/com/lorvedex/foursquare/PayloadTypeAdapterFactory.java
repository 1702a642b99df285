/*
 * Makes Gson read Foursquare replies from inside their envelope by wrapping each type's adapter.
 * Reading first parses a JsonElement and steps into "response", and for Collection types into the
 * first array there. The next adapter in Gson's chain then builds the value. Writing passes
 * straight through, so output has no envelope.
 */
package com.lorvedex.foursquare;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Unwraps Foursquare's envelope {"meta":..,"response":{..}}: the payload is "response" and, for a
 * list type, the array inside it (such as "venues"); Gson's own adapter reads that payload.
 */
public class PayloadTypeAdapterFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
    final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
    // Only Collection subtypes count; Java array types do not.
    final boolean isList = Collection.class.isAssignableFrom(type.getRawType());

    return new TypeAdapter<T>() {
      @Override
      public void write(JsonWriter out, T value) throws IOException {
        delegate.write(out, value);
      }

      @Override
      public T read(JsonReader in) throws IOException {
        JsonElement json = elementAdapter.read(in);
        // JSON that is not an object, or has no "response" member, goes to the delegate unchanged.
        if (json.isJsonObject() && json.getAsJsonObject().has("response")) {
          json = json.getAsJsonObject().get("response");
          if (isList && json.isJsonObject()) {
            // Entries keep their parsed order, so {"total":3,"venues":[..]} yields the venues
            // array. If there is no array, the response object itself is passed on.
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
              if (entry.getValue().isJsonArray()) {
                json = entry.getValue();
                break;
              }
            }
          }
        }
        return delegate.fromJsonTree(json);
      }
    };
  }
}
