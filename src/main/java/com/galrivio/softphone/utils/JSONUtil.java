package com.galrivio.softphone.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helper for the JSON kept in preferences and in server answers.
 */
public class JSONUtil {
	private static final Gson GSON = new Gson();

	/**
	 * @return the parsed value, or null when json is null, empty or not valid for the type
	 */
	public static <T> T fromJson(String json, TypeToken<T> type) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, type.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}
}
