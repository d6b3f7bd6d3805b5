/*
 * A Retrofit interface: calling getUpdateAppInfo builds a form-encoded POST to apiv2/app/check,
 * relative to the Retrofit base URL. The returned Call sends nothing until it is executed or
 * enqueued.
 */
package com.belvalin.android.healthcity_wonders.net;

import com.belvalin.android.healthcity_wonders.entity.UpdateAppInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The update service: the newest build held for an app key.
 */
public interface NetApi {

    @FormUrlEncoded
    @POST("apiv2/app/check")
    Call<UpdateAppInfo> getUpdateAppInfo(@Field("_api_key") String apiKey, @Field("appKey") String appKey,
                                         @Field("buildVersion") String buildVersion, @Field("buildBuildVersion") String buildBuildVersion);
}
