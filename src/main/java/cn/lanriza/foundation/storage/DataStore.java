/*
 * Stores and reads string values in one private SharedPreferences file named by ACCOUNTS. The
 * constructor creates a single editor that every save reuses. Each write is committed before save
 * returns, and a key that was never stored reads back as an empty string.
 */
package cn.lanriza.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataStore
 * 基于 SharedPreferences 的简单键值存储类
 *
 */

public class DataStore {
    public static final String ACCOUNTS = "UnionStore";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public DataStore(Context ctx) {
        // MODE_PRIVATE limits the preference file to the calling app.
        sharedPreferences = ctx.getSharedPreferences(ACCOUNTS, ctx.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void save(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * All entries go into one commit, so the whole batch is written together.
     */
    public void save(Map<String,String> params) {
        for (String key : params.keySet()) {
            editor.putString(key, params.get(key));
        }
        editor.commit();
    }

    public String get(String key) {
        // With "" as the default, a missing key and a key stored as an empty string look the same.
        return sharedPreferences.getString(key, "");
    }

    public Map<String, String> get(List<String> keys) {
        Map<String, String> results = new HashMap<String, String>();
        for (String key : keys) {
            // Every requested key gets an entry in the result, and missing keys map to "".
            String value = sharedPreferences.getString(key, "");
            results.put(key, value);
        }
        return results;
    }
}
