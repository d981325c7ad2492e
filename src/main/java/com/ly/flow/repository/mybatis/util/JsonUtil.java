/*
 * Static JSON helpers around one shared Jackson mapper. The mapper writes dates as text rather
 * than timestamps, handles java.time types and ignores unknown properties when reading. Every
 * method catches its parse or conversion error and returns null instead of throwing; all but the
 * Class-based obj2Obj also print the error.
 */
package com.ly.flow.repository.mybatis.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.InputStream;

public class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * The anonymous subclass's initializer applies this configuration once when the class loads,
	 * and all calls then share the mapper.
	 */
	@SuppressWarnings("all")
	private static final ObjectMapper mapper = new ObjectMapper() {
		{
			this.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
			this.registerModule(new JavaTimeModule());
			this.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
	};

	/**
	 * Returns null when serialization fails; FlowTemplateMapperService then stores "" as the
	 * context value.
	 */
	public static String obj2String(Object object) {
		String s = null;
		try {
			s = mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * T is a type variable inside this reference, so Jackson has no concrete target and builds
	 * plain maps, lists, strings and numbers. The caller's T is not checked here.
	 */
	public static <T> T string2Obj(String s) {
		T t = null;
		try {
			t = mapper.readValue(s, new TypeReference<T>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

		return t;
	}

	public static <T> T string2Obj(String s, Class<T> clazz) {
		try {
			return mapper.readValue(s, clazz);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T string2Obj(String s, TypeReference<T> typeReference) {
		try {
			return mapper.readValue(s, typeReference);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T string2Obj(InputStream in, TypeReference<T> typeReference) {
		T t = null;
		try {
			t = mapper.readValue(in, typeReference);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * Reads from a stream with the same untyped result as string2Obj(String).
	 */
	public static <T> T string2Obj(InputStream in) {
		T t = null;
		try {
			t = mapper.readValue(in, new TypeReference<T>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

		return t;
	}

	public static <T> T string2Obj(InputStream in, Class<T> tClass) {
		T t = null;
		try {
			t = mapper.readValue(in, tClass);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * As with the untyped readers, the target is an unresolved type variable, so no specific class
	 * guides the conversion.
	 */
	public static <T> T obj2Obj(Object obj) {
		try {
			return mapper.convertValue(obj, new TypeReference<T>() {});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
	public static <T> T obj2Obj(Object obj, TypeReference<T> typeReference) {
		try {
			return mapper.convertValue(obj, typeReference);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike the other methods, a failed conversion here returns null without printing anything.
	 */
	public static <T> T obj2Obj(Object obj, Class<T> tClass) {
		try {
			return mapper.convertValue(obj, tClass);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
