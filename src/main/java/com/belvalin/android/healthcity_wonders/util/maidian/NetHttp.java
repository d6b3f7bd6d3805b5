/*
 * Builds the base server address and the endpoint URLs that callers share, and sends simple
 * blocking HTTP GET and POST requests that return the response body as text. A static block picks
 * serverUrl once, when the class loads. initAllUrl then derives the business endpoints from
 * serverUrl. 埋点地址初始化 separately sets a second base and its recordLog endpoints. The static cookies
 * string is shared by all requests: only the timed GET stores it, and the plain GET and the POST
 * send it.
 */
package com.belvalin.android.healthcity_wonders.util.maidian;

import com.belvalin.android.healthcity_wonders.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHttp {
	public static final String 章贡外网="http://203.0.113.1:8881";
	public static final String 江西外网 = "http://tunnel-a.example";
	public static final String 湖州外网 = "http://203.0.113.2:8081";
	public static final String 湖州内网 = "http://172.21.29.150:8081";
	public static final String 宁波外网 = "http://portal.example:80";
	public static final String 宁波内网 = "http://192.168.75.36:8099";
	public static final String 鄂尔多斯外网 = "http://203.0.113.3";
	public static final String 魏卿内网 = "http://tunnel-b.example";
	public static final String 长兴外网="http://203.0.113.4:9111";

	public static String serverUrl;
	public static String LoginUrl;
	public static String toSyUrl;
	public static String searchURL;
	public static String queryByUseridUrl;
	public static String toZbmxIndexUrl;
	public static String updateByUseridUrl;
	public static String clickBQURL;
	public static String coverLoginURL;
	public static String loginOutURL;
	public static String queryIsGzAble;
	public static String saveWtfk;
	public static String queryZtListUrl;
	public static String updateZtxxUrl;
	public static String queryAllWdgzUrl;
	public static String queryUserPhoto;
	public static String saveUserPhoto;
	public static String queryLastVersion;
	public static String toShowTable;
	public static String picURL;
	public static String 埋点地址;
	
	// 按发布区域编号选择服务器地址
	static {
		if (Utils.发布区域 == 0) {
			serverUrl = 湖州外网;
		} else if (Utils.发布区域 == 1) {
			serverUrl = 宁波内网;
		}
		else if(Utils.发布区域==2)
		{
			serverUrl=江西外网;
		}
		else if(Utils.发布区域==3)
		{
			serverUrl=魏卿内网;
		}
		else if(Utils.发布区域==4)
		{
			serverUrl=鄂尔多斯外网;
		}else if(Utils.发布区域==5)
		{
			serverUrl=长兴外网;
		}else if(Utils.发布区域==6)
        {
            serverUrl=章贡外网;
        }
	}

	/**
	 * Call after the class has loaded and before reading any of these fields, which stay null
	 * until then. Every path begins with a slash, so serverUrl must not end with one.
	 */
	public static void initAllUrl() {
		LoginUrl = serverUrl + "/ignore/login";
		toSyUrl = serverUrl + "/view/toIFrame/sy";
		searchURL = serverUrl + "/view/toIFrame";
		queryByUseridUrl = serverUrl + "/app/app/queryByUserid";
		toZbmxIndexUrl = serverUrl + "/view/toDynamic/zbst";
		updateByUseridUrl = serverUrl + "/app/app/updateByUserid";

		queryIsGzAble = serverUrl + "/app/app/isGzAble";
		saveWtfk = serverUrl + "/app/app/saveWtfk";

		queryZtListUrl = serverUrl + "/app/app/queryZt";
		updateZtxxUrl = serverUrl + "/app/app/updateZtxx";
		queryAllWdgzUrl = serverUrl + "/app/app/queryAll";

		saveUserPhoto = serverUrl + "/app/app/savePhoto";
		queryUserPhoto = serverUrl + "/app/app/queryUserPhoto";

		queryLastVersion = serverUrl + "/app/app/queryLast";

		toShowTable = serverUrl + "/view/toShowTable";

		picURL = serverUrl + "/pz/image/recriveImage/";
	}

	/**
	 * Independent of serverUrl: for a base B, clickBQURL becomes B + "/recordLog/clickBQ". The
	 * three fields stay null until this runs.
	 */
	public static void 埋点地址初始化(String address) {
		埋点地址 = address;
		clickBQURL = 埋点地址 + "/recordLog/clickBQ";
		coverLoginURL = 埋点地址 + "/recordLog/recordLoginData";
		loginOutURL = 埋点地址 + "/recordLog/recordLogData";
	}

	/**
	 * An empty string, or any casing of "null", counts as no cookie in all three request methods.
	 */
	public static String cookies = "";

	/**
	 * The body's lines are joined with no separator, so "a\nb" returns "ab". On any exception the
	 * result is "". That includes an HTTP error status, because getInputStream throws for those.
	 * No timeouts are set here.
	 */
	public static String executeHttpGet(String address) {

		LogUtil.i("address=" + address);
		URL url = null;
		HttpURLConnection con = null;
		InputStreamReader in = null;
		String result = "";
		try {
			url = new URL(address);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			if (cookies != null && !cookies.equals("") && !cookies.toLowerCase().equals("null")) {
				con.setRequestProperty("Cookie", cookies);
			}
			in = new InputStreamReader(con.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();// 关闭连接
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		LogUtil.i("result=" + result);
		return result;
	}

	/**
	 * time is given in milliseconds and used as both the connect timeout and the read timeout,
	 * where 0 means wait forever. This overload sends no Cookie header.
	 */
	public static String executeHttpGet(String address, int time) {

		LogUtil.i("address=" + address);
		URL url = null;
		HttpURLConnection con = null;
		InputStreamReader in = null;
		String result = "";
		try {
			url = new URL(address);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(time);
			con.setReadTimeout(time);
			// Reading a header field sends the request and parses the response headers before the
			// body is read. Only a non-empty value replaces the shared cookies.
			String cookie = con.getHeaderField("set-cookie");
			if (cookie != null && !cookie.equals("") && !cookie.toLowerCase().equals("null")) {
				cookies = cookie;
			}
			in = new InputStreamReader(con.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();// 关闭连接
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		LogUtil.i("result=" + result);

		return result;
	}

	/**
	 * Returns the body only for status 200. Any other status, and any exception, gives "". The
	 * read timeout is 20 seconds, and no connect timeout is set.
	 */
	public static String executeHttpPost(String address, String post) {

		LogUtil.i("post参数=" + post);
		URL url = null;
		HttpURLConnection con = null;
		InputStreamReader in = null;
		String result = "";
		try {
			url = new URL(address);
			con = (HttpURLConnection) url.openConnection();// 打开连接
			// The Cookie header has to be set before connect(); request properties can no longer
			// be changed after the connection opens.
			if (cookies != null && !cookies.equals("") && !cookies.toLowerCase().equals("null")) {
				con.setRequestProperty("Cookie", cookies);
			}
			con.setDoOutput(true); // 设置可输出
			con.setDoInput(true); // 设置可输入
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);// 设置是否按照HTTP协议自动重定向
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setReadTimeout(20 * 1000);
			con.connect();// 连接会话
			LogUtil.i("post============connectafter");

			// 使用DataOutputStream写出POST数据
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char, so post must already be
			// form-encoded ASCII, such as "a=1&b=x%20y".
			out.writeBytes(post);
			out.flush();
			out.close(); // 关闭打印流

			// getResponseCode waits until the whole request body has been sent, which is why the
			// stream is closed first.
			int code = con.getResponseCode();
			if (code == 200) { // HTTP代码

				in = new InputStreamReader(con.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected before the reader is closed, and a close failure is
			// only printed.
			if (con != null) {
				con.disconnect(); // 关闭连接
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} // 关闭流
			}

		}
		LogUtil.i("result=" + result);
		return result;
	}

}
