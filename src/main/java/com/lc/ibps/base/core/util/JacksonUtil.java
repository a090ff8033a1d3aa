/*
 * JSON helpers over one shared Jackson mapper: an object check, typed parsing and parsing to a
 * map.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

public class JacksonUtil {
	/**
	 * Unknown properties are ignored instead of failing, so getDTO accepts extra fields.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	public static boolean isJsonObject(String json) {
		try {
			// Null or empty input, malformed JSON, and arrays or scalars all give false.
			return StringUtil.isNotEmpty(json) && MAPPER.readTree(json).isObject();
		} catch (IOException e) {
			return false;
		}
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			// Parse failures surface unchecked, so callers don't declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		// Jackson builds a LinkedHashMap here, so keys keep their JSON order.
		return getDTO(json, Map.class);
	}
}
