/*
 * Builds a new Gson-backed NetApi on every call for the update service. The base address is read
 * from the stored settings each time, so a newly saved address is used by the next call. When
 * nothing is stored, UPDATE_URL is used. Callbacks from enqueued calls are posted to the main
 * looper.
 */
package com.belvalin.android.healthcity_wonders.net;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.SPUtils;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the update service. Its address is a setting (R.string.updateUrl), default UPDATE_URL.
 */
public class RetrofitClient {

    public static final String UPDATE_URL = "http://update.example/";

    public static NetApi getNetService() {
        // The settings key is the text of the R.string.updateUrl resource, not the literal name.
        // Retrofit's baseUrl throws if a stored address has a path that doesn't end in "/".
        String baseUrl = (String) SPUtils.get(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.updateUrl), UPDATE_URL);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as on a device
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Every callback goes through the main-thread Handler, so enqueue()
                        // callbacks can update views directly.
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(NetApi.class);
    }
}
