/*
 * The Gson target for NetApi.getUpdateAppInfo: code sits at the top level and the build details
 * are nested under data, which is null when the reply omits it. Missing numeric fields default to
 * 0.
 */
package com.belvalin.android.healthcity_wonders.entity;

/**
 * Reply of the update service: code 0 and the newest build of the app key.
 */
public class UpdateAppInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String downloadURL;
        private int buildVersionNo;
        private String buildUpdateDescription;

        public String getDownloadURL() {
            return downloadURL;
        }

        public int getBuildVersionNo() {
            return buildVersionNo;
        }

        public String getBuildUpdateDescription() {
            return buildUpdateDescription;
        }
    }
}
