/*
 * Converts between JSON text and Java objects. toMap uses org.json to flatten the top-level
 * members of a JSON object into a String map, and toJsonString uses fastjson to serialise any
 * object, writing dates as "yyyy-MM-dd HH:mm:ss".
 */
package cn.lanriza.foundation.util;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static Map<String,String> toMap(String json){
        // A LinkedHashMap keeps entries in the order the keys iterator returns them.
        Map<String,String> data = new LinkedHashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // getString returns numbers and nested objects as their text form.
                String val = jsonObject.getString(key);
                data.put(key, val);
            }
        } catch (JSONException e) {
            // Malformed input is only logged, and the caller gets whatever entries were added
            // before the error.
            e.printStackTrace();
        }
        return data;
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONStringWithDateFormat(object, "yyyy-MM-dd HH:mm:ss");
    }
}
