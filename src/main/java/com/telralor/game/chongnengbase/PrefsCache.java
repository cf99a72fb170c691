package com.telralor.game.chongnengbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.HashMap;

/** 获取缓存数据的帮助类*/
public class PrefsCache {
    private static final String VALID_DATE_PREFIX = "validDate_Key_";
    /**
     * In-memory only, created on the first put and separate from the SharedPreferences entries
     * below.
     */
    private static HashMap<String, String> cache = null;

    /**
     * 缓存一个key对应的value
     * @param key   缓存key
     * @param value 缓存的键值的内容
     */
    public static void putCache(String key, String value) {
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.put(key, value);
    }

    /**
     * 根据缓存key获取value
     * @param key
     * @return value
     */
    public static String getCache(String key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * 移除一个key-value对
     * @param key the cache key
     */
    public static void removeCache(String key) {
        if (cache != null) {
            cache.remove(key);
        }
    }

    /**
     * save a data to it's cache with a time limit
     * @param context       the context to read cache
     * @param cacheName     the cache file name
     * @param name          the data name will be cached
     * @param data          the data value
     * @param expiryMs   how many milliseconds from now the data stays valid, or -1 for no expiry
     */
    public static void saveWithExpiry(Context context, String cacheName, String name, String data, long expiryMs) {
        SharedPreferences.Editor editor = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
        editor.putString(name, data);
        // Stores an absolute deadline, not the duration: expiryMs 60000 at time T saves T+60000.
        // -1 is stored unchanged to mean it never expires.
        editor.putLong(VALID_DATE_PREFIX + name,  expiryMs == -1 ? -1 : System.currentTimeMillis() + expiryMs);
        editor.commit();
    }

    /**
     * get a data with a time limit from it's cache
     * @param context       the context to read cache
     * @param cacheName     the cache file name
     * @param name          the data name to be get from cache
     * @param defaultValue  the default value when no match data in cache
     * @return cached data or defaultValue
     */
    public static String getWithExpiry(Context context, String cacheName, String name, @Nullable String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        // 0 means no deadline was saved, so a value stored without saveWithExpiry still reads as
        // defaultValue.
        long validUntil = preferences.getLong(VALID_DATE_PREFIX + name, 0);
        String data = defaultValue;
        if(validUntil != 0) {
            // no expire time
            if (validUntil == -1) {
                data = preferences.getString(name, defaultValue);
            } else {
                // data expire
                if (System.currentTimeMillis() > validUntil) {
                    remove(context, cacheName, name);
                } else {
                    data = preferences.getString(name, defaultValue);
                }
            }
        }
        return data;
    }

    /**
     * remove a pref data from target cache file
     * @param context       the context to edit cache
     * @param cacheName     the cache name
     * @param name          the data name will be removed
     */
    public static void remove(Context context, String cacheName, String name) {
        // Removes the value and its deadline key together, so they never get out of step.
        SharedPreferences.Editor editor = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
        editor.remove(name);
        editor.remove(VALID_DATE_PREFIX + name);
        editor.commit();
    }
}
