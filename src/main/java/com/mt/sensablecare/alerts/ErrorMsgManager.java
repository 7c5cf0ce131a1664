/*
 * Maps numeric error codes to string resource ids for display and logs each code it receives.
 */
package com.mt.sensablecare.alerts;

import android.util.Log;

import com.mt.sensablecare.R;

public class ErrorMsgManager {


	/**
	 * Takes an Integer, so a null argument throws when the switch unboxes it. Negative codes come
	 * from the client side; ApiCallback reports HTTP and network failures as -2. Any code not
	 * listed falls back to the connection-failed message.
	 */
	public static int getErrorStringResId(Integer i) {
		Log.d("sensableCare", "Error code: "+ i);
		int strId;
		switch(i) {
			case -2:
				strId = R.string.connection_failed;		// this is connection exception
				break;
			case -3:
				strId = R.string.patient_check_in_no_bed;
				break;
			case -4:
				strId = R.string.new_pw_and_confirm_pw_not_equal_msg;
				break;
			case 1:
				strId = R.string.text_error_message_001;
				break;
			case 101:
				strId = R.string.text_error_message_101;
				break;
			case 102:
				strId = R.string.text_error_message_102;
				break;
			case 103:
				strId = R.string.text_error_message_103;
				break;
			case 900:
				strId = R.string.text_error_message_900;
				break;
			case 901:
				strId = R.string.text_error_message_901;
				break;
			case 903:
				strId = R.string.text_error_message_903;
				break;
			case 904:
				strId = R.string.text_error_message_904;
				break;
			case 910:
				strId = R.string.text_error_message_910;
				break;
			case 912:
				strId = R.string.text_error_message_912;
				break;
			case 999:
				strId = R.string.text_error_message_999;
				break;
			default:
				Log.d("sensableCare","ErrorMsgManager getErrorStringResId() unknown error code");
				strId = R.string.connection_failed;
		}
		return strId;
	}

}
