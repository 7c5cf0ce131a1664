/*
 * Wraps a Cognito user pool for the app's sign-in. A single shared instance is configured from a
 * stored pool id, client id and region. It signs a user in through the shared authHandler and
 * keeps the resulting access token both in memory and in PreferenceStore under "access_token".
 * That token is read back to build the Bearer header, to refresh the session, and to read group
 * and username claims from its JWT. initialize or configure must run with non-null settings before
 * signIn or a refresh, since both use userPool.
 */
package com.mt.sensablecare.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.ChallengeNameType;
import com.auth0.android.jwt.JWT;
import com.elvishew.xlog.XLog;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.listener.SignInListener;
import com.mt.sensablecare.listener.TokenRefreshCallback;
import com.mt.sensablecare.model.RiskLevel;
import com.mt.sensablecare.logging.EventJsonBuilder;

import java.util.List;
import java.util.Map;

public class CognitoManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static CognitoManager instance = null;
    private CognitoManager() {}

    private Context context;
    private CognitoUserPool userPool;
    private CognitoUserAttributes userAttributes;

    private String username;
    private String password;
    private String clientId;
    /**
     * Nothing in this class assigns it, so the user pool is always built for an app client with no
     * secret.
     */
    private String clientSecret = null;
    private String userPoolId;
    private Regions regions;
    private String accessToken;
    private String careUnits;

    /**
     * Held from authHandler.authenticationChallenge until respondToNewPasswordChallenge answers
     * the NEW_PASSWORD_REQUIRED challenge with it.
     */
    private ChallengeContinuation challengeContinuation;
    private CognitoUser cognitoUser;
    /**
     * Listener of the latest signIn call. authHandler reports to it, and clearAuthListener drops
     * it.
     */
    private SignInListener authListener;
    /**
     * Set by respondToNewPasswordChallenge so that the outcome of the continued challenge, which
     * arrives at authHandler, reaches that caller.
     */
    private GenericHandler genericHandler;


    public static CognitoManager getInstance() {
        if( instance == null ) {
            instance = new CognitoManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        String poolId = store.getUserPoolId();
        String clientId = store.getClientId();
        String region = store.getRegion();
        // Loaded before configure runs, so getAccessLevel and the claim readers see a saved token
        // even when configure returns early on missing settings.
        accessToken = new PreferenceStore(context).getString("access_token");

        configure(context, poolId, clientId, region);
    }

    /**
     * The context is stored even when a setting is null; in that case the method returns without
     * touching userPool. With all three set, it persists them, builds the pool with
     * Regions.fromName (an unknown region name makes it throw) and restores the saved username.
     */
    public void configure(Context context, String userPoolId, String clientId, String region) {
        this.context = context;

        if (userPoolId == null || clientId == null || region == null) {
            return;
        }

        this.userPoolId = userPoolId;
        this.clientId = clientId;
        this.regions = Regions.fromName(region);

        PreferenceStore store = new PreferenceStore(context);
        // Saved so that initialize finds the same settings on the next start.
        store.saveCognitoConfig(userPoolId, clientId, region);

        this.userPool = new CognitoUserPool(context, userPoolId, clientId, clientSecret, regions);
        this.userAttributes = new CognitoUserAttributes();

        // Restores the name written by saveUsername, so getStoredUsername has a value after a
        // restart, before any signIn.
        this.username = store.getUsername();

    }

    /**
     * Same refresh, with no caller to notify.
     */
    public void refreshAccessToken() {
        refreshAccessTokenWithCallback(null);
    }

    /**
     * Asks the pool's current user for a session in the background; onSuccess stores the session's
     * access token. Every path where the SDK needs input (password, MFA code, another challenge)
     * or fails counts as a failed refresh. Each such path broadcasts
     * "mt25_login_token_invalid_action", calls onRefreshFailed and logs the reason.
     */
    public void refreshAccessTokenWithCallback(final TokenRefreshCallback postCallback) {

        // Errors thrown before the background call starts, such as userPool still being null
        // because configure returned early, take the same failure path as the callbacks.
        try {
            CognitoUser user = this.userPool.getCurrentUser();
            user.getSessionInBackground(new AuthenticationHandler() {
                @Override
                public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
                    // Saved before the callback runs, so a request retried from onRefreshed picks
                    // up the new token through the Authorization header.
                    saveAccessToken( cognitoUserSession.getAccessToken().getJWTToken() );
                    if (postCallback != null) {
                        postCallback.onRefreshed();
                    }
                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Access token refresh success")
                                    .toJsonString()
                    );
                }

                @Override
                public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                    // The SDK only asks for credentials when it cannot refresh silently. No
                    // password is given here, so the refresh ends as failed and the continuation
                    // is left unanswered.
                    context.sendBroadcast( new Intent("mt25_login_token_invalid_action") );
                    if (postCallback != null) {
                        postCallback.onRefreshFailed();
                    }
                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Access token refresh failed. Send token invalid broadcast")
                                    .addString("reason", "getAuthenticationDetails triggered.")
                                    .toJsonString()
                    );
                }

                @Override
                public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                    context.sendBroadcast( new Intent("mt25_login_token_invalid_action") );
                    if (postCallback != null) {
                        postCallback.onRefreshFailed();
                    }
                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Access token refresh failed. Send token invalid broadcast")
                                    .addString("reason", "getMFACode triggered.")
                                    .toJsonString()
                    );
                }

                @Override
                public void authenticationChallenge(ChallengeContinuation continuation) {
                    context.sendBroadcast( new Intent("mt25_login_token_invalid_action") );
                    if (postCallback != null) {
                        postCallback.onRefreshFailed();
                    }
                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Access token refresh failed. Send token invalid broadcast")
                                    .addString("reason", "authenticationChallenge triggered.")
                                    .toJsonString()
                    );
                }

                @Override
                public void onFailure(Exception e) {
                    context.sendBroadcast( new Intent("mt25_login_token_invalid_action") );
                    if (postCallback != null) {
                        postCallback.onRefreshFailed();
                    }
                    XLog.i(
                            EventJsonBuilder.create()
                                    .addString("description", "Access token refresh failed. Send token invalid broadcast")
                                    .addString("reason", "onFailure triggered. exception thrown when try to refresh token")
                                    .addString("exception", e.toString())
                                    .toJsonString()
                    );
                }
            });
        } catch (Exception e) {
            context.sendBroadcast( new Intent("mt25_login_token_invalid_action") );
            if (postCallback != null) {
                postCallback.onRefreshFailed();
            }

            XLog.i(
                    EventJsonBuilder.create()
                            .addString("description", "Access token refresh failed. Send token invalid broadcast")
                            .addString("reason", "exception thrown when try to refresh token")
                            .addString("exception", e.toString())
                            .toJsonString()
            );
        }
    }

    /**
     * Scans the "cognito:groups" claim of the cached token and passes the first group whose name
     * contains "r_level" to RiskLevel.fromValue. With no token or no such group, the result is
     * R_LEVEL_3. For groups [a, b_r_level, c_r_level] the loop returns on b_r_level. It reads the
     * field directly, so a token kept only in PreferenceStore is not seen until getAccessToken or
     * initialize loads it.
     */
    public RiskLevel getAccessLevel() {
        if ( accessToken == null )  {
            return RiskLevel.R_LEVEL_3;
        }

        JWT jwt = new JWT(this.accessToken);

        List<String> groups = jwt.getClaim("cognito:groups").asList(String.class);

        for (String group : groups) {
            if (group.contains("r_level")) {
                return RiskLevel.fromValue(group);
            }
        }

        return RiskLevel.R_LEVEL_3;
    }

    /**
     * Returns null when no token is cached, unlike getAccessLevel, which falls back to a default.
     */
    public List<String> getCognitoGroups (){
        if ( accessToken == null )  {
            return null;
        }
       JWT jwt = new JWT(this.accessToken);
       return jwt.getClaim("cognito:groups").asList(String.class);
    }

    /**
     * Keeps the credentials and listener for authHandler. It then signs the pool user out locally,
     * so getSessionInBackground cannot reuse a cached session and must ask for credentials.
     * authHandler.getAuthenticationDetails answers that request from the stored password, and the
     * result arrives at authHandler.
     */
    public void signIn(String username, String password, final SignInListener listener){
        cognitoUser = userPool.getUser(username);
        authListener = listener;
        this.password = password;
        this.username = username;

        cognitoUser.signOut();
        cognitoUser.getSessionInBackground(authHandler);
    }

    /**
     * Only valid after authHandler.authenticationChallenge has stored a NEW_PASSWORD_REQUIRED
     * continuation. continueTask sends the answer, and the outcome reaches genericHandler through
     * authHandler. Any exception, including no stored continuation, is only logged, and the
     * caller's handler is then never called.
     */
    public void respondToNewPasswordChallenge(String newPasswordOne, GenericHandler genericHandler) {
        try {
            this.genericHandler = genericHandler;
            challengeContinuation.setChallengeResponse("NEW_PASSWORD", newPasswordOne);
            challengeContinuation.continueTask();
        } catch (Exception e) {
            Log.d("CognitoManager", "Exception "+e);
        }

    }

    /**
     * Clears the SDK's local session if a user was picked by signIn. It then removes the token and
     * username from both memory and PreferenceStore; the stored pool settings stay.
     */
    public void signOut() {

        XLog.i(
                EventJsonBuilder.create()
                        .addString("exception", "trigger Cognito Logout")
                        .toJsonString()
        );
        if (cognitoUser != null){
            cognitoUser.signOut();
        }
        saveAccessToken(null);
        saveUsername(null);
    }

    /**
     * Reads the "username" claim from the cached token field. An empty string, not null, means
     * there is no token.
     */
    public String getTokenUsername() {
        if ( accessToken == null )  {
            return "";
        }

        JWT jwt = new JWT(this.accessToken);

        return jwt.getClaim("username").asString();
    }

    /**
     * String concatenation turns a null token, as after signOut, into the text "Bearer null".
     */
    public String getAuthHeader() {
        return "Bearer " + getAccessToken();
    }

    /**
     * Loads the attributes of the user picked by the last signIn, so it depends on cognitoUser
     * having been set there. It saves "custom:care_units" to memory and PreferenceStore. A failure
     * is ignored, which leaves the previous care units in place.
     */
    public void fetchUserDetails() {

        GetDetailsHandler getDetailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                // Replaces the empty CognitoUserAttributes that configure created.
                userAttributes = cognitoUserDetails.getAttributes();
                Map<String, String> mapAttributes = userAttributes.getAttributes();
                Log.d("JJJJJ", " process_for_UserAttributes 001.  mapAttributes ="+mapAttributes );
                careUnits = mapAttributes.get("custom:care_units");
                saveCareUnits(careUnits);
                Log.d("JJJJJ", " process_for_UserAttributes 001.  user_care_units_allowed ="+careUnits );


            }
            @Override
            public void onFailure(Exception e) {
            }
        };

        cognitoUser.getDetailsInBackground(getDetailsHandler);
    }

    public String getStoredUsername() {
        return this.username;
    }

    private void saveUsername(String username) {
        this.username = username;
        new PreferenceStore(this.context).saveUsername( this.username );
    }

    private void saveCareUnits(String user_care_units_allowed) {
        this.careUnits = user_care_units_allowed;
        new PreferenceStore(this.context).saveCareUnits( this.careUnits );
    }


    public synchronized void saveAccessToken(String accessToken) {
        this.accessToken = accessToken;
        new PreferenceStore(this.context).putString( "access_token", this.accessToken );
    }

    /**
     * Falls back to PreferenceStore when the field is null, so a token saved in an earlier run is
     * found. It is synchronized with saveAccessToken because the OkHttp interceptor reads it on
     * network threads while Cognito callbacks write it.
     */
    public synchronized String getAccessToken() {
        if (this.accessToken == null) {
            this.accessToken = new PreferenceStore(this.context).getString( "access_token" );
        }
        return this.accessToken;
    }

    public void clearAuthListener() {
        this.authListener = null;
    }

    public void clearGenericHandler() {
        this.genericHandler = null;
    }

    /**
     * Shared by signIn and respondToNewPasswordChallenge. It reads authListener and genericHandler
     * at callback time, and whichever of them is non-null gets the result.
     */
    final AuthenticationHandler authHandler = new AuthenticationHandler() {

        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice device) {
            Toast.makeText(context, "Sign in success", Toast.LENGTH_LONG).show();

            // Token, username and care units are stored only when a sign-in listener is set. The
            // token is saved first so that getAuthHeader below already carries it.
            if (authListener != null) {
                saveAccessToken( userSession.getAccessToken().getJWTToken() );
                saveUsername(username);
                fetchUserDetails();
                authListener.onSignedIn(getAuthHeader());
            }

            if (genericHandler != null) {
                genericHandler.onSuccess();
            }
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            // Answers the SDK's credential request with the password kept by signIn; the userId
            // comes from the SDK.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, password, null);
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {

            Log.d("sensableCare", "getMFACode");

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation)
        {
            Log.d("sensableCare", "CognitoManager authenticationChallenge");

            String challengeName = continuation.getChallengeName();
            Log.d("sensableCare", "challengeName" + challengeName);

            // Only NEW_PASSWORD_REQUIRED is kept for respondToNewPasswordChallenge. A null name or
            // any other challenge is reported as a sign-in failure, and its continuation is
            // dropped.
            if (challengeName != null && ChallengeNameType.fromValue(challengeName) == ChallengeNameType.NEW_PASSWORD_REQUIRED) {
                challengeContinuation = continuation;

                if (authListener != null) {
                    authListener.onNewPasswordRequired();
                }
            } else {
                Log.w("CognitoManager", "Unhandled challengeName: " + continuation.getChallengeName());
                if (authListener != null) {
                    authListener.onSignInFailed("Unhandled challengeName: " + challengeName);
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Both listeners are told, because either a sign-in or a new-password answer may have
            // started the flow.
            if (authListener != null) {
                authListener.onSignInFailed(e.getLocalizedMessage());
            }

            if (genericHandler != null) {
                genericHandler.onFailure(e);
            }
        }
    };

}
