/*
 * Wraps a list of Property entries, and @JsonAdapter makes Gson read and write it through
 * FixedPropertiesAdapter. The written form is always a plain JSON array of properties. Reading
 * accepts either such an array or an object whose single field holds it.
 */
package de.mirorix.objects;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.framework.OAModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonAdapter(FixedProperties.FixedPropertiesAdapter.class)
@OAModel
public class FixedProperties {
	private List<Property> properties;

	/**
	 * A null list is replaced with an empty one, so getProperties never returns null.
	 */
	public FixedProperties(List<Property> properties) {
		if (properties == null) {
			properties = new ArrayList<Property>();
		}
		this.properties = properties;
	}

	public List<Property> getProperties() {
		return properties;
	}

	// Custom TypeAdapter to deal with the fixed properties
	public static class FixedPropertiesAdapter extends TypeAdapter {
		
		@Override
		public Object read(JsonReader in) throws IOException {
			return readProperties(in);
		}
		
		@Override
		public void write(JsonWriter out, Object value) throws IOException {
			writeProperties(out, (FixedProperties) value);
		}

		/**
		 * A null value is written as an empty array, not as JSON null; each property is written by
		 * plain Gson.
		 */
		public void writeProperties(JsonWriter writer, FixedProperties properties) throws IOException {
			Gson gson = new Gson();

			writer.beginArray();

			if (properties != null) {
				for (Property property : properties.properties) {
					gson.toJson(property, Property.class, writer);
				}
			}

			writer.endArray();
		}

		public FixedProperties readProperties(JsonReader reader) throws IOException {
			FixedProperties result = null;

			Gson gson = new Gson();

			// the array may be wrapped in an object: enter it and skip its name
			boolean isObject = (reader.peek() == JsonToken.BEGIN_OBJECT);
			if (isObject) {
				reader.beginObject();
				reader.nextName();
			}

			List<Property> properties = new ArrayList<Property>();
			reader.beginArray();

			// Reads properties until the closing bracket, so an empty array gives an empty list.
			while (reader.peek() != JsonToken.END_ARRAY) {
				Property currentProperty = gson.fromJson(reader, Property.class);
				properties.add(currentProperty);
			}
			reader.endArray();

			// Closing the wrapper here expects that the array was its only field.
			if (isObject) {
				reader.endObject();
			}

			result = new FixedProperties(properties);
			return result;
		}
	}

}
