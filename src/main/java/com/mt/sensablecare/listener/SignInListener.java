package com.mt.sensablecare.listener;

/**
 * Outcome of a Cognito sign-in: the new auth header, a new password the pool asks for, or the
 * failure message.
 */
public interface SignInListener {

    /**
     * Neither success nor failure: the sign-in waits for a new password.
     */
    void onNewPasswordRequired();

    void onSignedIn(String authHeader);

    void onSignInFailed(String errorMessage);
}
