package com.mt.sensablecare;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A tab-like radio button whose label is centred, used in the patient settings tab group.
 */
public class RadioButtonCenter extends AppCompatRadioButton {

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has applied the layout attributes, so this overrides any gravity given
        // in XML.
        setGravity(Gravity.CENTER);
    }
}
