// Stand-in for the host's data elements: an element's JSON carries its kind, so that it is rebuilt as the same class.
package com.obmevan.share.processor.data_provider;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.obmevan.share.utils.json.parsing.StringMimeType;

import java.io.IOException;

public abstract class Element {
	
	public enum TYPE {
		VIDEO_FRAME, LIST;
		
		/**
		 * The type of a list, whatever its elements' types.
		 */
		public static TYPE listOf(TYPE... types) {return (LIST);}
	}
	
	private static final String KIND = "kind";
	// Fields are named _name here and "name" in the JSON.
	private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> field.getName().substring(1))
			.registerTypeAdapterFactory(new Kinds()).create();
	
	/**
	 * The element's JSON; this stand-in does not use the argument.
	 */
	public StringMimeType to(String name) {return (new StringMimeType(GSON.toJson(this, Element.class), StringMimeType.FORMAT_TYPE.JSON));}
	
	public static final class Factory {
		
		/**
		 * Absent when the text is not the JSON of an element of that class.
		 */
		public static <T extends Element> Optional<T> from(StringMimeType json, Class<T> type) {
			try {
				return (Optional.fromNullable(GSON.fromJson(json.toString(), type)));
			} catch (RuntimeException e) {return (Optional.absent());}
		}
	}
	
	private static final class Kinds implements TypeAdapterFactory {
		
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			if (!Element.class.isAssignableFrom(type.getRawType()))
				return (null);
			TypeAdapter<JsonElement> json = gson.getAdapter(JsonElement.class);
			return (new TypeAdapter<T>() {
				
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					JsonObject object = delegate(value.getClass()).toJsonTree(value).getAsJsonObject();
					object.addProperty(KIND, value.getClass().getName());
					json.write(out, object);
				}
				
				@Override
				public T read(JsonReader in) throws IOException {
					JsonObject object = json.read(in).getAsJsonObject();
					try {
						Class<?> kind = Class.forName(object.get(KIND).getAsString(), false, Element.class.getClassLoader());
						if (!type.getRawType().isAssignableFrom(kind))
							throw new JsonParseException(kind + " is not a " + type);
						return ((T) delegate(kind).fromJsonTree(object));
					} catch (ClassNotFoundException e) {throw new JsonParseException(e);}
				}
				
				private TypeAdapter delegate(Class<?> kind) {return (gson.getDelegateAdapter(Kinds.this, TypeToken.get(kind)));}
			});
		}
	}
}
