/*
 * Keeps one object at a time as a Gson JSON string under a single key in a private preferences
 * file. Saving overwrites whatever was stored, clearing removes the key, and reading parses the
 * string into the requested class or builds an empty instance when nothing usable is stored.
 */
package com.garrovia.hanfangbio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores one entity (the logged-in User) as JSON in the "preferences_entity" file.
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "preferences_entity";
    private static final String KEY_ENTITY = "entity";
    private static final Gson gson = new Gson();

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存实体
     */
    public static void putEntity(Context context, Object entity) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a following getEntity already sees the new value.
        getPreferences(context).edit().putString(KEY_ENTITY, gson.toJson(entity)).apply();
    }

    /**
     * 读取实体，没有保存过时返回一个新建的空实体
     */
    public static <T> T getEntity(Context context, Class<T> clazz) {
        String json = getPreferences(context).getString(KEY_ENTITY, null);
        // Gson returns null for the stored text "null", so saving a null entity also ends in the
        // fallback below.
        T entity = json == null ? null : gson.fromJson(json, clazz);
        if (entity == null) {
            try {
                // The class needs an accessible no-argument constructor; a reflective failure is
                // rethrown unchecked.
                entity = clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
        return entity;
    }

    /**
     * 清除保存的实体
     */
    public static void clearEntity(Context context) {
        getPreferences(context).edit().remove(KEY_ENTITY).apply();
    }
}
