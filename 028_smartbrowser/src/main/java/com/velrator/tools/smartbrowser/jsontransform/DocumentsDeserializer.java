/*
 * Gson calls deserialize for each cell bound to this class, and arrays recurse through the same
 * method, so nested lists are flattened into one comma-separated text.
 */
package com.velrator.tools.smartbrowser.jsontransform;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads one cell of a document row of the web API as text: a string or number as it is, JSON null as
 * null, a list of values joined by ", " (the "NULL" text is left to the getters of the row class).
 */
public class DocumentsDeserializer implements JsonDeserializer<String> {

	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// A number comes out as its JSON text; for example, 1234 becomes "1234".
		if (json.isJsonPrimitive()) {
			return json.getAsString();
		}
		if (json.isJsonArray()) {
			StringBuilder text = new StringBuilder();
			for (JsonElement element : (JsonArray) json) {
				String value = deserialize(element, typeOfT, context);
				// Null elements are skipped without adding a separator, so ["RX", null, "Manual"]
				// gives "RX, Manual"; an empty array gives an empty string, not null.
				if (value != null) {
					text.append(text.length() == 0 ? "" : ", ").append(value); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return text.toString();
		}
		// A JSON object is kept as its JSON text.
		return json.toString();
	}
}
