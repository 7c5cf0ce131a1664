/*
 * Reads a new password and its confirmation, checks locally that they match, then sends the new
 * password to CognitoManager as the answer to the pending challenge while a loading dialog shows.
 * Success dismisses the dialogs and closes the screen; a refused answer shows the service's
 * message and closes on OK.
 */
package com.mt.sensablecare;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.mt.sensablecare.alerts.CognitoManager;

/**
 * Answers Cognito's NEW_PASSWORD_REQUIRED challenge. On success LoginActivity's sign-in listener
 * carries on to the care units, so this screen only closes.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        Button changePasswordButton = (Button) findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                changePassword();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every way out of the screen (success, refused answer or Back), so CognitoManager
        // is always told to clear its generic handler.
        CognitoManager.getInstance().clearGenericHandler();
    }

    private void changePassword() {
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // -4 is the "new password and confirmation differ" error
        if (!newPassword.equals(confirmPassword)) {
            // A mismatch ends here: nothing is sent and the screen stays open, so "abc1" against
            // "abc2" can be corrected and retried.
            tracker.onError(-4);
            return;
        }

        tracker.showLoadingDialog();
        CognitoManager.getInstance().respondToNewPasswordChallenge(newPassword, new GenericHandler() {
            @Override
            public void onSuccess() {
                // The loading dialog shown before the request is dismissed before the screen
                // closes.
                tracker.dismissAll();
                finish();
            }

            @Override
            public void onFailure(Exception exception) {
                // The refused challenge is spent: signing in again brings a new one.
                tracker.showAlert(getString(R.string.change_password_fail_title), exception.getLocalizedMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing on OK leaves the user with no screen to retry from; a
                                // new attempt starts from signing in.
                                finish();
                            }
                        });
            }
        });
    }
}
