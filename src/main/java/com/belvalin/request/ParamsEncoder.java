/*
 * Builds a query string from a map by URL-encoding each key and value as UTF-8 and joining the
 * pairs with '&' in the map's iteration order.
 */
package com.belvalin.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数编码：key=value&key=value（URL编码，UTF-8），空值不发送
 */
public class ParamsEncoder {

    public static String paramsMapToStr(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            // A null map gives the same empty string as an empty map.
            return "";
        }
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // For example, {"a":"x y","b":null} yields "a=x+y": the null entry adds neither a
                // pair nor a separator.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the pairs built so far are returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
