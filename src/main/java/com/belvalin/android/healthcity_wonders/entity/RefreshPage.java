/*
 * Two read-only strings that pair a page address with the address used to refresh it.
 */
package com.belvalin.android.healthcity_wonders.entity;

public class RefreshPage {

    private String pageUrl;
    private String refreshUrl;

    public String getPageUrl() {
        return pageUrl;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }
}
