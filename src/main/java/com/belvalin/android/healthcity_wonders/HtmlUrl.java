package com.belvalin.android.healthcity_wonders;

/**
 * Addresses of the app's web pages. hostIp is the server address (a setting, saved under
 * R.string.serverurl); each *Url is hostIp + its *Path, rebuilt by LoginFragment.setServiceUrl.
 */
public class HtmlUrl {

    public static String hostIp = "http://health.example";

    public static String loginPath = "/h5/login.html";
    public static String homePath = "/h5/home.html";
    public static String treatPath = "/h5/treatment.html";
    public static String healthPath = "/h5/health.html";
    public static String tzPath = "/h5/tz.html";
    public static String personPath = "/h5/person.html";

    public static String loginUrl = hostIp + loginPath;
    public static String homeUrl = hostIp + homePath;
    public static String treatUrl = hostIp + treatPath;
    public static String healthUrl = hostIp + healthPath;
    public static String tzUrl = hostIp + tzPath;
    public static String personUrl = hostIp + personPath;
}
