/*
 * Posts a JSON body over HttpURLConnection and returns the response text. Every failure is turned
 * into a JSON string of the same {"code","message"} shape, so callers always receive parseable
 * JSON and never an exception. The overloads serialize an object with fastjson first and can also
 * parse the reply into a given type.
 */
package cn.lanriza.foundation.network;

import cn.lanriza.foundation.message.Message;
import cn.lanriza.foundation.util.IOUtil;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 框架网络请求（POST json数据）
 */
public class PostJson {
	
	public static String post(String actionUrl, String jsonStr) {
		HttpURLConnection con = null;
		String str = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-type", "application/json;charset=utf-8");
			con.setDoOutput(true);
			// 30-second connect timeout; the read timeout keeps its default.
			con.setConnectTimeout(30000);

			OutputStream out = con.getOutputStream();
			out.write(jsonStr.getBytes("UTF-8"));

			// Reading the response code completes the request; a status other than 200 becomes
			// {"code":"<status>","message":"<reason>"}, for example code "500".
			if (con.getResponseCode() == 200) {
				InputStream is = con.getInputStream();
				str = IOUtil.readFromStream(is);
			} else {
				str = "{\"code\":\"" + con.getResponseCode() + "\",\"message\":\"" + con.getResponseMessage() + "\"}";
			}
		} catch (MalformedURLException e) {
			str = Message.MALFORMED_URL_EXCEPTION.toJsonString();
		} catch (IOException e) {
			str = Message.IO_EXCEPTION.toJsonString();
		} catch (Exception e) {
			str = Message.CONNECTION_FAIL.toJsonString();
		} finally {
			// Runs on every path, including after an exception, so the connection is always
			// released.
			if (con != null) {
				con.disconnect();
			}
		}
		return str;
	}
	
	public static String post(String actionUrl, Object sendObj){
		String jsonStr = JSON.toJSONString(sendObj);
		return post(actionUrl, jsonStr);
	}
	
	public static <T> T post(String actionUrl, Object sendObj, Class<T> receiveType){
		String jsonStr = JSON.toJSONString(sendObj);
		String resultJsonStr = post(actionUrl, jsonStr);
		// Error replies keep the code/message shape, so a receiveType with those fields also
		// captures failures.
		return JSON.parseObject(resultJsonStr, receiveType);
	}
	
}
