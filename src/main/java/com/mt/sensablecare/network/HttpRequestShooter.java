/*
 * Bundles the Retrofit services for one station host and a central config host. It holds two
 * ScApiService instances that differ only in timeout, plus a CentralCloudService. Each HTTPS
 * service runs on a client from ChannelManager.buildHttpClient and so gets its TLS checks and
 * Bearer header. The plain HTTP path uses a bare client with only a connect timeout and no
 * Authorization header. bodyToString renders a request body as text for logging.
 */
package com.mt.sensablecare.network;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRequestShooter {
    public ScApiService shortTimeoutApi;
    public ScApiService longTimeoutApi;
    public CentralCloudService centralCloudService;

    public HttpRequestShooter(String hostIp, String customerDeploymentName, boolean useHttps) {
        // HTTPS uses port 443 and plain HTTP uses port 8080. The URL has no path, so
        // ScApiService's relative paths resolve from the root.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .host(hostIp).scheme( useHttps? "https" :"http" ).port( useHttps? 443:8080 );

        HttpUrl url = urlBuilder.build();

        Log.d("JJJJJ", "HttpRequestShooter() CLASS ---  hostIp="+hostIp +" ,  customerDeploymentName="+ customerDeploymentName);

        // Timeouts of 10 and 14 seconds. Each service builds its own OkHttpClient, so the two do
        // not share connections.
        this.shortTimeoutApi = buildApiService(url, useHttps, 10);
        this.longTimeoutApi = buildApiService(url, useHttps, 14);
        // customerDeploymentName serves as the host name of the config service.
        this.centralCloudService = buildCentralCloudService(customerDeploymentName);
    }


    /**
     * HTTPS-only variant in which either host may be null; the matching services then stay null.
     */
    public HttpRequestShooter(String hostIp, String customerDeploymentName) {

        if(hostIp != null) {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                    .host(hostIp).scheme("https").port(443);
            HttpUrl url = urlBuilder.build();

            this.shortTimeoutApi = buildApiService(url, true, 10);
            this.longTimeoutApi = buildApiService(url, true, 14);
        }

        if(customerDeploymentName != null) {
            this.centralCloudService = buildCentralCloudService(customerDeploymentName);
        }
    }

    /**
     * Only the config service is built; both ScApiService fields stay null.
     */
    public HttpRequestShooter(String host) {
        this.centralCloudService = buildCentralCloudService(host);
    }

    private CentralCloudService buildCentralCloudService(String host) {

        Log.d("JJJJJ", "buildCentralCloudService()    host="+ host);


        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .host(host).scheme("https").port(443);

        HttpUrl url = urlBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                    ChannelManager.buildHttpClient(10)
            )
            .build();


        return retrofit.create(CentralCloudService.class);
    }


    private ScApiService buildApiService(HttpUrl url, boolean useHttps, int timeoutSeconds) {

        Retrofit retrofit = (useHttps ? new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        ChannelManager.buildHttpClient(timeoutSeconds)
                )
                .build() : new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        new OkHttpClient.Builder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS).build()
                )
                .build());
        return retrofit.create(ScApiService.class);
    }

    /**
     * Copies the body into an okio Buffer and decodes it as UTF-8. A null request gives the text
     * "null". A request with no body, such as a GET, throws inside the try and gets the fixed
     * quoted failure message.
     */
    public static String bodyToString(final Request request){

        try {
            if (request == null) {
                return "null";
            }
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "\'body parse to string failed\'";
        }
    }

}
