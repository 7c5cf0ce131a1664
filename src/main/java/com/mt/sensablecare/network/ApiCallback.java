/*
 * Retrofit callback that reports request failures to an ErrorListener as numeric codes and does
 * nothing further with successful responses. A body that reports an invalid token first triggers a
 * token refresh through CognitoManager. On a successful refresh the same request is cloned and
 * re-sent with this same callback, so the retry passes through the same checks. Each failure is
 * logged as a JSON event through XLog.
 */
package com.mt.sensablecare.network;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.listener.ErrorListener;
import com.mt.sensablecare.listener.TokenRefreshCallback;
import com.mt.sensablecare.pad.response.BaseResp;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.alerts.CognitoManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T extends BaseResp> implements Callback<T>
{
    /**
     * May be null; every reporting path checks it first.
     */
    private ErrorListener errorListener;
    private Context context;

    public ApiCallback(final ErrorListener errorListener, Context context) {
        this.errorListener = errorListener;
        this.context = context;
    }


    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // Checked before the other branches, so an invalid-token body is never reported as an
        // error. If the retry gets an invalid token again, another refresh starts, since the clone
        // reuses this callback.
        if ( response.isSuccessful() && response.body().isTokenInvalid() ) {

            XLog.i(
                    EventJsonBuilder.create()
                            .addString("description", "Http request trigger token invalid. Trigger token refresh")
                            .addString("accountId", new PreferenceStore(this.context).getUsername())
                            .addString("requestUrl", call.request().url().toString())
                            .toJsonString()
            );

            CognitoManager.getInstance().refreshAccessTokenWithCallback(new TokenRefreshCallback() {
                @Override
                public void onRefreshed() {
                    // An executed Retrofit Call cannot be enqueued again, so clone makes a fresh
                    // one for the same request. The interceptor then adds an Authorization header
                    // built from the refreshed token.
                    Call retryCall = call.clone();
                    retryCall.enqueue(ApiCallback.this);

                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Refresh access token success. Retry prev http request")
                                    .addString("requestBody", HttpRequestShooter.bodyToString(retryCall.request()))
                                    .addString("requestUrl", retryCall.request().url().toString())
                                    .toJsonString()
                    );
                }


                @Override
                public void onRefreshFailed() {
                    if ( errorListener != null ) {
                        // Code 1 maps to text_error_message_001 in ErrorMsgManager.
                        errorListener.onError(1);
                    }
                }
            });

            return;
        }

        String bodyString = HttpRequestShooter.bodyToString(call.request());

        // A non-2xx HTTP status becomes -2, the same code as a transport failure in onFailure.
        if (!response.isSuccessful()) {

            XLog.i(
                    EventJsonBuilder.create()
                            .addString("description", "Http request return isSuccessful = false (http layer, not the flag hippo defined)")
                            .addString("requestBody", bodyString)
                            .addString("requestUrl", call.request().url().toString())
                            .addString("respErrorBody", response.errorBody().toString())
                            .toJsonString()
            );

            if ( errorListener != null ) {
                errorListener.onError(-2);
            }
            return;
        }

        // A body with success false is reported with its own code; for example, errorCode 101
        // leads to onError(101). When isSpecialError is true, nothing is reported.
        if (  !response.body().getSuccess()   && !response.body().isSpecialError()  ) {

            XLog.i(
                    EventJsonBuilder.create()
                            .addString("description", "Http request return success = false (flag hippo defined)")
                            .addString("requestBody", bodyString)
                            .addString("requestUrl", call.request().url().toString())
                            .addString("errorCode", response.body().getErrorCode().toString())
                            .addString("respErrorBody", response.errorBody() == null ? null : response.errorBody().toString())
                            .toJsonString()
            );

            if ( errorListener != null ) {
                errorListener.onError(response.body().getErrorCode());
            }
            return;
        }
    }

    @Override
    public void onFailure (Call<T> call, Throwable t) {

        XLog.i(
                EventJsonBuilder.create()
                        .addString("description", "Http request onFailure")
                        .addString("throwable", t.toString())
                        .addString("requestUrl", call.request().url().toString())
                        .toJsonString()
        );

        if ( errorListener == null) {
            return;
        } else {
            errorListener.onError(-2);
        }


    }

}
