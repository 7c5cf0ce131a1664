package com.mt.sensablecare.patientcheckin;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.TransitionDrawable;
import android.widget.RadioButton;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The segmented group's drawables follow the checked button (the settings screens' volume and brightness). */
@RunWith(RobolectricTestRunner.class)
public class CustomRadioGroupTest {

    @Test
    public void onlyTheCheckedButtonShowsChecked() {
        CustomRadioGroup group = new CustomRadioGroup(RuntimeEnvironment.getApplication(), null);
        for (int id = 1; id <= 2; id++) {
            RadioButton button = new RadioButton(RuntimeEnvironment.getApplication());
            button.setId(id);
            button.setChecked(id == 1); // checked as a layout would have it
            group.addView(button);
        }
        group.initDrawables();

        group.check(2);
        assertEquals("first", 0, target(group, 1));
        assertEquals("second", 255, target(group, 2));
        group.clearCheck();
        assertEquals("cleared", 0, target(group, 2));
    }

    /** The layer a button's transition ends on: 255 checked, 0 unchecked. */
    private static int target(CustomRadioGroup group, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past any transition
        Map<Integer, TransitionDrawable> drawables = ReflectionHelpers.getField(group, "drawablesById");
        return ReflectionHelpers.getField(drawables.get(id), "mTo");
    }
}
