/*
 * Finds an address for this device by scanning every network interface, and every address on each
 * one, in enumeration order.
 */
package cn.lanriza.foundation.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkTool {

	// 返回第一个非回环、非链路本地的地址，找不到时返回空串
	public static String getLocalIpAddress() {  
		try {  
			for (Enumeration<NetworkInterface> en = NetworkInterface  
					.getNetworkInterfaces(); en.hasMoreElements();) {  
				NetworkInterface intf = en.nextElement();  
				for (Enumeration<InetAddress> enumIpAddr = intf  
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
					InetAddress inetAddress = enumIpAddr.nextElement();  
					// IPv4 and IPv6 are not told apart, so the result can be either form,
					// depending on which comes first.
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {   
						return inetAddress.getHostAddress();  
					}  
				}  
			}  
		} catch (SocketException ex) {  
			// The failure is logged at info level and the method falls through to return "".
			Log.i("获取IP出错",ex.toString());
		}  
		return "";
	}
}
