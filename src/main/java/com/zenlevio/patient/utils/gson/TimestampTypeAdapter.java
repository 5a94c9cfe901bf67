/*
 * Converts java.sql.Timestamp to and from JSON for Gson: it is written as text in FORMAT, and read
 * either from that text or from a number of epoch milliseconds.
 */
package com.zenlevio.patient.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Timestamps as "yyyy-MM-dd HH:mm:ss" text; a number is read as epoch milliseconds.
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// A new SimpleDateFormat is built per call because the class is not thread-safe; it uses
		// the default time zone and locale.
		return new JsonPrimitive(new SimpleDateFormat(FORMAT).format(src));
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("timestamp expected: " + json);
		}
		JsonPrimitive p = json.getAsJsonPrimitive();
		if (p.isNumber()) {
			return new Timestamp(p.getAsLong());
		}
		try {
			return new Timestamp(new SimpleDateFormat(FORMAT).parse(p.getAsString()).getTime());
		} catch (ParseException e) {
			// Text that does not match FORMAT becomes a JsonParseException, which Gson passes on
			// to the fromJson caller.
			throw new JsonParseException(e);
		}
	}
}
