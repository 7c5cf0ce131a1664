/*
 * Retrofit endpoints that fetch /vars.json as AppConfig; both methods request the same path.
 */
package com.mt.sensablecare.network;

import com.mt.sensablecare.config.AppConfig;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CentralCloudService {

    @GET("/vars.json")
    Call<AppConfig> getVars();

    @GET("/vars.json")
    Call<AppConfig> getVarsFallback();

}
