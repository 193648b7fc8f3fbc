// Stand-in for the maker's typed text: JSON text, read and built through Gson.
package com.obmevan.share.utils.json.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;

public class StringMimeType {
	
	public enum FORMAT_TYPE {JSON}
	
	private static final Gson GSON = new Gson();
	private final String _text;
	private final FORMAT_TYPE _format;
	
	public StringMimeType(String text, FORMAT_TYPE format) {
		_text = text;
		_format = format;
	}
	
	/**
	 * True when the text parses as a JSON object.
	 */
	public boolean isValid() {
		try {
			return (_text != null && JsonParser.parseString(_text).isJsonObject());
		} catch (JsonParseException e) {return (false);}
	}
	
	@Override
	public String toString() {return (_text);}
	
	public static final class Parser {
		
		private final Map<?, ?> _values;
		
		private Parser(Map<?, ?> values) {_values = values;}
		
		public static Parser using(StringMimeType config) {return (new Parser(GSON.fromJson(config._text, Map.class)));}
		
		public boolean has(String key) {return (_values.containsKey(key));}
		
		/**
		 * The value as Gson reads it: a Map for an object, a List, a String, a Double or a Boolean.
		 */
		public Object get(String key, Object defaultValue) {return (has(key) ? _values.get(key) : defaultValue);}
	}
	
	public static final class Builder {
		
		private final JsonObject _json = new JsonObject();
		
		public Builder from(Map<String, ?> values) {
			for (Map.Entry<String, ?> entry : values.entrySet())
				set(entry.getKey(), entry.getValue());
			return (this);
		}
		
		/**
		 * A StringMimeType value goes in as the JSON it holds, any other value through Gson.
		 */
		public Builder set(String key, Object value) {
			_json.add(key, value instanceof StringMimeType ? JsonParser.parseString(value.toString()) : GSON.toJsonTree(value));
			return (this);
		}
		
		public StringMimeType as(FORMAT_TYPE format) {return (new StringMimeType(GSON.toJson(_json), format));}
	}
}
