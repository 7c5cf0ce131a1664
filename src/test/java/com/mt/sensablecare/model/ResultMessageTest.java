/*
 * Checks that ResultMessage turns an error code into message text and takes its title either from
 * the calling screen's class or from an explicit title resource.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.home.MyPatientFragment;
import com.mt.sensablecare.patientcheckin.PatientIdFragment;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultMessageTest {

    /**
     * Robolectric's application supplies the string resources the messages are compared with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyKnownErrorCodeHasItsOwnTextAndUnknownCodesFallBack() {
        // Fourteen known codes, each expected to yield its own non-empty text; the set's size must
        // equal the array's length, so two codes sharing a text fail the test.
        int[] codes = {-2, -3, -4, 1, 101, 102, 103, 900, 901, 903, 904, 910, 912, 999};
        Set<String> texts = new HashSet<>();
        for (int code : codes) {
            String text = new ResultMessage(LoginActivity.class, code).getMessage(context);
            assertFalse("code " + code, text.isEmpty());
            texts.add(text);
        }
        assertEquals(codes.length, texts.size());
        assertEquals(context.getString(R.string.text_error_message_101),
                new ResultMessage(LoginActivity.class, 101).getMessage(context));
        // An unknown code such as 12345 falls back to the connection_failed text.
        assertEquals(context.getString(R.string.connection_failed),
                new ResultMessage(LoginActivity.class, 12345).getMessage(context));
        // The (title, code) form used by the box settings screen reads the code the same way.
        ResultMessage box = new ResultMessage(R.string.failed_title, 910);
        assertEquals(context.getString(R.string.text_error_message_910), box.getMessage(context));
    }

    @Test
    public void titleComesFromTheCallingPage() {
        // The title depends on the class and, for MyPatientFragment, on the code too: -3 gives the
        // check-in failure title with the no-bed message, while 900 gives the empty title.
        assertEquals(R.string.login_fail_title, new ResultMessage(LoginActivity.class, 101).titleResId);
        assertEquals(R.string.patient_check_in_failed, new ResultMessage(PatientIdFragment.class, 904).titleResId);
        assertEquals(R.string.patient_check_in_failed, new ResultMessage(MyPatientFragment.class, -3).titleResId);
        assertEquals(context.getString(R.string.patient_check_in_no_bed),
                new ResultMessage(MyPatientFragment.class, -3).getMessage(context));
        assertEquals(R.string.empty_string, new ResultMessage(MyPatientFragment.class, 900).titleResId);
    }
}
