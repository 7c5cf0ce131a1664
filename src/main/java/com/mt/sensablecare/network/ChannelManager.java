/*
 * Builds the network plumbing for server calls. buildHttpRequestShooter makes an
 * HttpRequestShooter for a station host, and buildHttpClient makes the OkHttpClient behind each
 * HTTPS Retrofit service. Each such client checks TLS against the platform's default trust store
 * and standard hostname rules. An interceptor adds the Bearer header from CognitoManager to every
 * request at send time, so a refreshed token applies to the next request without rebuilding the
 * client.
 */
package com.mt.sensablecare.network;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.alerts.CognitoManager;

import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class ChannelManager {

    /**
     * Created eagerly when the class loads.
     */
    private static ChannelManager instance = new ChannelManager();
    private ChannelManager() {}

    /**
     * Nothing here changes it, so shooters built through this class use HTTPS on port 443.
     */
    private boolean useHttps = true;
    public HttpRequestShooter requestShooter;
    /**
     * Interval for OkHttp pings, which apply to HTTP/2 and web socket connections only.
     */
    private static long pingIntervalSeconds = 20;

    public static ChannelManager getInstance() {
        return instance;
    }


    public HttpRequestShooter buildHttpRequestShooter(String scStationIp, String deploymentName) {

        Log.d("ChannelManager", "for buildHttpRequestShooter() scStationIp="+scStationIp+" ,  deploymentName="+ deploymentName);
        Log.d("ChannelManager", "for buildHttpRequestShooter() scStationIp="+scStationIp+" ,  deploymentName="+ deploymentName);

        // A null host gives null instead of a shooter, so callers must check the result;
        // deploymentName is passed on unchecked.
        if ( scStationIp == null ) {
            return null;
        } else {
            return new HttpRequestShooter(scStationIp, deploymentName, useHttps );
        }
    }


    /**
     * The timeout, in seconds, applies to both connect and read. Any setup failure is logged and
     * rethrown as a RuntimeException, so callers get either a client or an exception.
     */
    public static OkHttpClient buildHttpClient(final int timeout) {

        OkHttpClient client;
        try {
            // The platform's trust store decides which server certificates are accepted.
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp needs the X509TrustManager alongside the socket factory. The cast takes the
            // default factory's first manager as that X509 manager.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to OkHttp's standard check of the hostname against the names in
                    // the certificate.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            builder.connectTimeout(timeout, TimeUnit.SECONDS);
            builder.readTimeout(timeout, TimeUnit.SECONDS);
            builder.pingInterval(pingIntervalSeconds, TimeUnit.SECONDS);

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The header is read for each request, so the token current at send time is
                    // used, including the refreshed one on ApiCallback's retry.
                    Request newRequest = request.newBuilder()
                            .addHeader("Authorization", CognitoManager.getInstance().getAuthHeader())
                            .build();
                    Response new_resp;

                    try {
                        new_resp = chain.proceed(newRequest);
                        Log.d("ChannelManager", "for chain.proceed()  return new_resp=  " + new_resp);

                    } catch (Exception  e) {
                        Log.d("ChannelManager", "Exception for chain.proceed()   Exception=  " + e);
                        // Rethrown after logging so OkHttp still delivers the failure to the
                        // caller, for example ApiCallback.onFailure.
                        throw e;
                    }
                    return new_resp;
                }
            });

            client = builder.build();

        } catch (Exception e) {

            XLog.e(
                    EventJsonBuilder.create()
                            .addString("description", "build http client throw exception")
                            .addString("exception", e.toString())
                            .toJsonString()
            );

            throw new RuntimeException(e);
        }
        return client;
    }


}
