/*
 * Keeps one alert-dialog reference and one progress-dialog reference for a screen, and dismisses
 * whatever is showing before each new dialog is created. It also shows a re-login prompt when the
 * login-token-invalid broadcast arrives. The resumed flag gates every show and dismiss: resume
 * sets it and registers the broadcast receiver on the application context, while hideAll
 * unregisters, closes the progress dialog and then clears it. pause unregisters without touching
 * resumed and also turns off future registration for this instance. As an ErrorListener it turns
 * an error code into a one-button alert.
 */
package com.mt.sensablecare.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.CareUnitSelectActivity;
import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.alerts.SelectedCareUnit;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.listener.ErrorListener;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.model.WarningDialogMessage;

public class DialogManager implements ErrorListener {

    /**
     * Passed to ResultMessage together with an error code or message id by onError and the
     * two-argument showAlert overload that takes an id.
     */
    private Class activityClass;
    private final Context context;
    /**
     * True from resume until hideAll. While false, show and dismiss calls return without effect,
     * and token-invalid broadcasts are ignored rather than queued.
     */
    private boolean resumed;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private BroadcastReceiver tokenInvalidReceiver;
    /**
     * Set only after a successful register, so unregister is attempted only for a receiver this
     * instance actually registered.
     */
    boolean receiverRegistered = false;
    /**
     * Starts true, and pause sets it false. Nothing in this class sets it back, so after a pause,
     * later resume calls set resumed but no longer register the receiver.
     */
    private boolean tokenReceiverEnabled;

    public DialogManager(Class activityClass, Context context) {
        this.activityClass = activityClass;
        this.context = context;
        this.resumed = false;
        // Created once and reused across every register and unregister cycle. This is why
        // unregister can compare against the same object.
        tokenInvalidReceiver = createTokenInvalidReceiver();
        tokenReceiverEnabled = true;
    }

    @Override
    public void onError(int errorCode) {
        showAlert(new ResultMessage(activityClass, errorCode), null);
    }

    public void pause() {
       // resumed stays true here, so dialogs can still be shown and dismissed after pause until
       // hideAll runs.
       tokenReceiverEnabled = false;
        unregisterTokenInvalidReceiver();
    }

    public void resume() {
        resumed = true;
        registerTokenInvalidReceiver();
    }

    public void hideAll() {
        // Only the progress dialog is closed here, and any alert dialog stays up. The dismiss must
        // come before resumed is cleared, because dismiss returns early once resumed is false.
        unregisterTokenInvalidReceiver();
        dismiss(progressDialog);

        resumed = false;
    }

    private void registerTokenInvalidReceiver() {
        if (!tokenReceiverEnabled) {
            return;
        }
        IntentFilter tokenInvalidFilter = new IntentFilter();
        tokenInvalidFilter.addAction("mt25_login_token_invalid_action");
        // The application context is used both here and in unregister, so the registration
        // outlives the screen that owns this manager until it is explicitly removed.
        context.getApplicationContext().registerReceiver(tokenInvalidReceiver, tokenInvalidFilter);
        receiverRegistered = true;
    }



    private void unregisterTokenInvalidReceiver() {
        try {
            if (receiverRegistered && tokenInvalidReceiver != null) {
                context.getApplicationContext().unregisterReceiver(tokenInvalidReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver createTokenInvalidReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast that arrives while hidden is dropped. It is not replayed when the
                // screen resumes.
                if (resumed) {
                    showTokenInvalidDialog();
                }
            }
        };
    }

    private void showTokenInvalidDialog() {
        XLog.i(EventJsonBuilder.create()
                .addString("description","Show token invalid dialog")
                .toJsonString());
        // Any open alert or progress dialog is closed before the non-cancelable prompt replaces
        // it.
        dismissAll();
        ResultMessage resultMessage = new ResultMessage(R.string.login_token_invalid_title, R.string.login_token_invalid_msg, android.R.string.ok);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XLog.i(EventJsonBuilder.create()
                        .addString("description","Click confirm button in token invalid dialog")
                        .toJsonString());
                // The stored care-unit choices are wiped before returning to login, so the next
                // session starts with no selection.
                SelectedCareUnit.clearSelection(context);
                CareUnitSelectActivity.resetSelection(context);
                LoginActivity.clearCachedCareUnits(context);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setAction("dont_know_why_intent_flags_only_works_when_action_exist_ha_ha_ha");
                // CLEAR_TASK with NEW_TASK starts LoginActivity in a fresh task, which removes
                // every screen of the expired session from the back stack. NEW_TASK also allows
                // the start when context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                dismissAll();
                context.startActivity(intent);
                // Only an activity context has a screen to finish. With any other context the
                // login screen is simply started on top.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        showAlert(resultMessage, listener);
    }

    /**
     * OK returns to HomeActivity. CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity
     * instance and removes any activities stacked above it.
     */
    public void showCheckedOutDialog(final Activity activity) {
        String title = context.getString(R.string.viewing_bed_checked_out_title);
        String message = context.getString(R.string.viewing_bed_checked_out_msg);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent =  new Intent(activity, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        };
        showAlert(title, message, listener);
    }

    /**
     * Builds a one-button alert labelled with the platform OK string, and the button only closes
     * the dialog.
     */
    public void showAlert(int title, int msg) {
        showAlert(new ResultMessage(title, msg, android.R.string.ok), null);
    }

    /**
     * Unlike the two-id overload, the id here is paired with activityClass rather than treated as
     * a title.
     */
    public void showAlert(int messageId, DialogInterface.OnClickListener listener) {
        showAlert(new ResultMessage(activityClass, messageId), listener);
    }

    /**
     * The message goes through Html.fromHtml in createAlertDialog, so markup in it is rendered and
     * characters like '<' or '&' are read as HTML.
     */
    public void showAlert(String title, String message) {
        dismissAll();
        alertDialog = createAlertDialog(title, message, null);
        showDialog();
    }

    public void showAlert(ResultMessage resultMessage, DialogInterface.OnClickListener listener) {
        dismissAll();
        alertDialog = createAlertDialog(resultMessage, listener);
        showDialog();
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        dismissAll();
        alertDialog = createAlertDialog(title, message, listener);
        showDialog();

    }

    /**
     * Two-button confirmation: the first button only closes the dialog, the extra button runs the
     * listener.
     */
    public void showConfirmAlert(ResultMessage resultMessage, DialogInterface.OnClickListener listener) {
        // The listener goes on the negative button, labelled by the message's negativeButtonResId.
        // The positive button has no listener and only closes the dialog.
        dismissAll();
        alertDialog = createAlertDialog(resultMessage, null, listener);
        showDialog();
    }

    public void showAlert(ResultMessage resultMessage, DialogInterface.OnClickListener confirmListener,
                          DialogInterface.OnClickListener cancelListener) {
        dismissAll();
        alertDialog = createAlertDialog(resultMessage, confirmListener, cancelListener);
        showDialog();
    }

    /**
     * Both dismissals are skipped while not resumed. The fields keep their references either way,
     * so dismissing a dialog twice is harmless.
     */
    public void dismissAll() {
        dismiss(alertDialog);
        dismiss(progressDialog);
    }

    private void dismiss(Dialog dialog) {
        if (!resumed) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        showProgress(R.string.loading_dialog_title);
    }

    /**
     * dismissAll runs before the resumed check. While not resumed, nothing is dismissed or shown
     * and progressDialog keeps its previous reference.
     */
    public void showProgress(int resId) {
        dismissAll();
        if (!resumed) {
            return;
        }
        progressDialog = createProgressDialog(resId);
        progressDialog.show();
    }

    /**
     * The builder is left cancelable, so back or an outside tap closes this dialog and calls the
     * cancel listener.
     */
    public void showImageDialog(DialogInterface.OnCancelListener listener) {
        dismissAll();
        if (!resumed) {
            return;
        }
        alertDialog = createImageDialog(listener);
        alertDialog.show();
    }

    private AlertDialog createImageDialog(DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_with_image, null);
        TextView dialogText = dialogView.findViewById(R.id.dialog_textview);
        // Places the check icon at the left of the text, with no drawables on the other sides.
        dialogText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_fill, 0, 0, 0);
        dialogText.setText(R.string.patient_added);
        builder.setView(dialogView);
        builder.setOnCancelListener(listener);
        return builder.create();
    }

    private ProgressDialog createProgressDialog(int resId) {

        // Not cancelable, so back cannot close it. Only dismissAll or hideAll removes it.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
        progressDialog.setMessage(context.getResources().getString(resId));
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * The title comes from a resource id, while the message is a raw string rendered as HTML.
     */
    public void showAlert(WarningDialogMessage warningDialogMessage) {
        dismissAll();
        alertDialog = createAlertDialog(context.getString(warningDialogMessage.titleResId), warningDialogMessage.message, null);
        showDialog();
    }

    /**
     * Variant with a negative button labelled by negativeButtonResId; both buttons keep the dialog
     * non-cancelable.
     */
    private AlertDialog createAlertDialog(ResultMessage resultMessage, DialogInterface.OnClickListener confirmListener,
                                          DialogInterface.OnClickListener cancelListener) {
        // A null listener is still allowed, and the button then just closes the dialog, because
        // AlertDialog buttons dismiss on click by default.
        return new AlertDialog.Builder(context)
                .setTitle(resultMessage.titleResId)
                .setMessage(resultMessage.getMessage(context))
                .setPositiveButton(resultMessage.positiveButtonResId, confirmListener)
                .setNegativeButton(resultMessage.negativeButtonResId, cancelListener)
                .setCancelable(false)
                .create();

    }
    /**
     * A single positive button. Because the dialog is non-cancelable, that button is the only way
     * to close it.
     */
    private AlertDialog createAlertDialog(ResultMessage resultMessage, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                    .setTitle(resultMessage.titleResId)
                    .setMessage(resultMessage.getMessage(context))
                    .setPositiveButton(resultMessage.positiveButtonResId, listener)
                    .setCancelable(false)
                    .create();

        }

    /**
     * This factory is public and shows nothing itself. The caller is responsible for showing and
     * dismissing the returned dialog.
     */
    public AlertDialog createAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .create();
    }

    /**
     * While not resumed, the freshly created dialog is kept in alertDialog but never shown.
     */
    private void showDialog() {
        if (!resumed) {
            return;
        }
        alertDialog.show();

        // The buttons are looked up only after show, because AlertDialog creates them when the
        // dialog is first shown. Before that the lookups return null.
        Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // A one-button dialog has no negative button, so each lookup is null-checked separately.
        if (ok != null) {
            ok.setTextColor(context.getResources().getColor(R.color.Focus));
        }
        if (cancel != null) {
            cancel.setTextColor(context.getResources().getColor(R.color.Focus));
        }
    }

    /**
     * Asks for a whole number from 1 to 240. The range filter blocks out-of-range typing, Apply is
     * enabled only while the field is non-empty, and the value is clamped again on Apply. Apply
     * calls onValue and the Cancel button calls onCancel.
     */
    public void showValueInputDialog(final ValueCallback callback) {
        dismissAll();
        if (!resumed) return;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_view, null);
        EditText dialogEdit = view.findViewById(R.id.dialog_edit_view);

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    int res = Integer.parseInt(dialogEdit.getText().toString());
                    // Deletions always pass the filter, because an empty replacement still removes
                    // the text. For example, deleting the 1 in "100" leaves "00", which parses to
                    // 0 and is raised to 1. A value such as 300 would be lowered to 240.
                    if (res > 240) {
                        res = 240;
                    } else if (res <= 0) {
                        res = 1;
                    }
                    callback.onValue(res);
                } catch (NumberFormatException e) {
                    Log.w("sensableCare", "e:"+e);
                    // Text that does not parse reports the fallback value 120 instead of aborting.
                    callback.onValue(120);
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(R.string.custom_dialog_title);
        builder.setPositiveButton(R.string.apply, confirmListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        alertDialog = builder.create();
        alertDialog.show();
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Apply starts disabled and greyed, and the text watcher below turns it on once the field
        // holds any text.
        button.setTextColor(context.getResources().getColor(R.color.Black_a25));
        button.setEnabled(false);
        // Touching outside the dialog does not close it, so a stray tap cannot discard the input.
        alertDialog.setCanceledOnTouchOutside(false);

        // The bounds are given as strings and parsed once in the RangeFilter constructor.
        dialogEdit.setFilters(new InputFilter[]{ new BoundedRangeFilter(this, "1", "240")});
        dialogEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field disables Apply, so the parse in the confirm listener normally
                // sees at least one character.
                if (s.length() == 0) {
                    button.setTextColor(context.getResources().getColor(R.color.Black_a25));
                    button.setEnabled(false);
                } else {
                    button.setTextColor(context.getResources().getColor(R.color.Focus));
                    button.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Receives either the clamped value, from 1 to 240 or 120 when parsing fails, or a cancel.
     */
    public interface ValueCallback {
        void onValue(int value);
        void onCancel();
    }

    /**
     * Accepts an edit only if the text it would produce parses to a value within [min, max];
     * otherwise the edit is dropped.
     */
    class RangeFilter implements InputFilter {
        /**
         * Inclusive bounds. They may be given in either order, because isInRange checks both
         * orderings.
         */
        private int min, max;
        public RangeFilter(String minString, String maxString) {
            this.min = Integer.parseInt(minString);
            this.max = Integer.parseInt(maxString);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            try {
                // Builds the text the edit would produce: the part before the edit, then the
                // inserted characters, then the rest. For example, typing "5" after "24" gives
                // "245", which is out of range and rejected. A leading "0" in an empty field gives
                // 0, which is also rejected.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            // Returning null keeps the edit as typed. An empty replacement discards the inserted
            // characters, and non-numeric results fall through to here as well.
            return "";
        }
        private boolean isInRange(int min, int max, int input) {
            // Both bounds are inclusive, so (1, 240) and (240, 1) accept exactly the same values,
            // 1 through 240.
            return max > min ? input >= min && input <= max : input >= max && input <= min;
        }

    }
}
