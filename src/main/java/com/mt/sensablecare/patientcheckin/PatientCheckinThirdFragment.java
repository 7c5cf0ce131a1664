/*
 * Shows the third check-in step for one bed: a bed label, five language buttons that act as a
 * single-choice group, radio groups for brightness, volume and cable orientation, and a sitting-up
 * switch. onCreateView builds these views and sets their defaults. Listeners store each radio
 * choice in an int field and restyle the language buttons, and a cable change mirrors the pad
 * image. fillSettings copies the current choices into a CheckinData as strings and keeps that
 * object, so the next onCreateView highlights its saved language. fillSettings reads the views, so
 * onCreateView must have run first.
 */
package com.mt.sensablecare.patientcheckin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.mt.sensablecare.R;
import com.mt.sensablecare.checkin.CheckinData;

public class PatientCheckinThirdFragment extends Fragment {
    private PatientCheckinActivity activity;
    private static String bedId;
    private TextView bedText;
    private ImageView padLineImage;
    private TextView musicButton;
    private TextView englishButton;
    private TextView spanishButton;
    private TextView chineseButton;
    private TextView taiwaneseButton;
    private Switch sittingUpSwitch;
    /**
     * Id of the checked brightness RadioButton. initBrightnessGroup sets it to the high option,
     * its listener updates it, and fillSettings maps it to a string; volumeId and
     * cableOrientationId follow the same pattern.
     */
    private int brightnessId;
    private int volumeId;
    private int cableOrientationId;
    /**
     * Pixel width of the decoded pad bitmap, used by flipCableImage to shift the mirrored image
     * back into view.
     */
    private int cableImageWidth;
    /**
     * The last object passed to fillSettings. It stays null until then, and while it is null
     * initLanguageButtons highlights English.
     */
    private CheckinData settings;

    /**
     * bedId is static, so a newer call replaces it for every instance, including one already
     * showing; activity is this instance's host, set again from getActivity() when attached.
     */
    public static PatientCheckinThirdFragment newInstance(PatientCheckinActivity patientCheckinActivity, String bedId) {
        PatientCheckinThirdFragment fragment = new PatientCheckinThirdFragment();
        fragment.activity = patientCheckinActivity;
        PatientCheckinThirdFragment.bedId = bedId;
        return fragment;
    }

    public void setBedId(String bedId) {
        PatientCheckinThirdFragment.bedId = bedId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_checkin_third, container, false);
        bedText = (TextView) view.findViewById(R.id.bed_id);
        padLineImage = (ImageView) view.findViewById(R.id.pad_line_side);

        // The bed label is set here and again in onResume(), so a setBedId call made after the view
        // exists shows up the next time onResume() runs.
        bedText.setText(getResources().getString(R.string.bed, bedId));

        initLanguageButtons(view);
        initBrightnessGroup(view);
        initVolumeGroup(view);
        initCableOrientation(view);

        sittingUpSwitch = (Switch) view.findViewById(R.id.sitting_up_alert);
        // Each new view starts with the switch unchecked; only fillSettings reads its state.
        sittingUpSwitch.setChecked(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bedText != null) {
            bedText.setText(getResources().getString(R.string.bed, bedId));
        }
    }

    private void initLanguageButtons(View view) {
        musicButton = (TextView) view.findViewById(R.id.language_music);
        englishButton = (TextView) view.findViewById(R.id.language_english);
        spanishButton = (TextView) view.findViewById(R.id.language_spanish);
        chineseButton = (TextView) view.findViewById(R.id.language_chinese);
        taiwaneseButton = (TextView) view.findViewById(R.id.language_taiwanese);

        // Only the chosen button is styled here, and the other four keep the layout's look. With
        // no saved settings, or a value other than the five names below, English is highlighted.
        if(settings != null) {
            switch (settings.language){
                case "Music":
                    musicButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    musicButton.setTextColor(getResources().getColor(R.color.White));
                    break;
                case "English":
                    englishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    englishButton.setTextColor(getResources().getColor(R.color.White));
                    break;
                case "Spanish":
                    spanishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    spanishButton.setTextColor(getResources().getColor(R.color.White));
                    break;
                case "Chinese":
                    chineseButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    chineseButton.setTextColor(getResources().getColor(R.color.White));
                    break;
                case "Taiwanese":
                    taiwaneseButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    taiwaneseButton.setTextColor(getResources().getColor(R.color.White));
                    break;
                default:
                    englishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    englishButton.setTextColor(getResources().getColor(R.color.White));
                    break;
            }
        } else {
            englishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
            englishButton.setTextColor(getResources().getColor(R.color.White));
        }

        musicButton.setOnClickListener(languageClickListener);
        englishButton.setOnClickListener(languageClickListener);
        spanishButton.setOnClickListener(languageClickListener);
        chineseButton.setOnClickListener(languageClickListener);
        taiwaneseButton.setOnClickListener(languageClickListener);
    }

    /**
     * The language choice lives only in the buttons' colors. Each click resets all five to the
     * unpressed shape and gray text, then marks the clicked one pressed with white text, so
     * exactly one is white afterwards, and fillSettings finds the choice by that color. The cast
     * holds because this listener is attached only to the five TextViews.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            musicButton.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            englishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            spanishButton.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            chineseButton.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            taiwaneseButton.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));

            musicButton.setTextColor(getResources().getColor(R.color.GrayUI));
            englishButton.setTextColor(getResources().getColor(R.color.GrayUI));
            spanishButton.setTextColor(getResources().getColor(R.color.GrayUI));
            chineseButton.setTextColor(getResources().getColor(R.color.GrayUI));
            taiwaneseButton.setTextColor(getResources().getColor(R.color.GrayUI));

            v.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
            TextView view = (TextView) v;
            view.setTextColor(getResources().getColor(R.color.White));
        }
    };

    private void initBrightnessGroup(View view) {
        RadioGroup brightnessGroup = (RadioGroup) view.findViewById(R.id.brightness_group);

        brightnessId = R.id.brightness_hi;
        // check() runs before the listener is attached, so the default never goes through
        // onCheckedChanged; brightnessId is assigned directly above instead.
        brightnessGroup.check(brightnessId);

        brightnessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                brightnessId = checkId;
                switch (checkId) {
                    case R.id.brightness_hi:
                        break;
                    case R.id.brightness_lo:
                        break;
                    case R.id.brightness_off:
                        break;
                }
            }
        });
    }

    private void initVolumeGroup(View view) {
        RadioGroup volumeGroup = (RadioGroup) view.findViewById(R.id.volume_group);

        volumeId = R.id.volume_hi;
        // As with brightness, the default is checked before the listener exists and volumeId is
        // set directly.
        volumeGroup.check(volumeId);

        volumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                volumeId = checkId;
                switch (checkId) {
                    case R.id.volume_hi:
                        break;
                    case R.id.volume_lo:
                        break;
                    case R.id.volume_mute:
                        break;
                }

            }
        });
    }

    private void initCableOrientation(View view) {
        RadioGroup cableOrientationGroup = (RadioGroup) view.findViewById(R.id.cable_orientation_group);

        // The bitmap is decoded each time the view is created, and its width is kept for flipping.
        // It is shown unmirrored while the right option is checked.
        Bitmap cableImage = BitmapFactory.decodeResource(getResources(), R.drawable.pad_line_side);
        cableImageWidth = cableImage.getWidth();
        padLineImage.setImageBitmap(cableImage);
        cableOrientationId = R.id.cable_orientation_right;
        // The group is checked before the listener is attached, so no flip happens at start.
        cableOrientationGroup.check(cableOrientationId);

        cableOrientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                cableOrientationId = checkId;
                // Both options call the same flip. With only two choices, each change switches
                // between them, so mirroring the current image each time keeps left as the
                // mirrored state and right as the original: right, then left gives mirrored, then
                // back to right restores it.
                switch (checkId) {
                    case R.id.cable_orientation_right:
                        flipCableImage();
                        break;
                    case R.id.cable_orientation_left:
                        flipCableImage();
                        break;
                }

            }
        });
    }

    /**
     * Mirrors the pad image horizontally on top of its current matrix, so two calls cancel out.
     * Scaling x by -1 sends a pixel at x to -x, and translating by the bitmap width brings it
     * back. With width 200, x=30 goes to -30 and then to 170, and the edges 0 and 200 swap. The
     * MATRIX scale type makes the view draw with the matrix set here.
     */
    public void flipCableImage() {
        Matrix flip = new Matrix();
        padLineImage.setScaleType(ImageView.ScaleType.MATRIX);
        flip.set(padLineImage.getImageMatrix());
        flip.postScale(-1, 1);
        flip.postTranslate(cableImageWidth, 0);
        padLineImage.setImageMatrix(flip);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        // The step indicator is set before super.onActivityCreated runs, on the activity that
        // hosts this fragment now.
        activity = (PatientCheckinActivity) getActivity();
        activity.setProgressImage(R.drawable.patient_checkinstep_steps_third);
        super.onActivityCreated(args);
    }

    public CheckinData fillSettings(CheckinData settings) {
        // The reference is kept so a later onCreateView can restore the language highlight from
        // it. The same object is filled in place and returned.
        this.settings = settings;

        // If the stored id matches none of the options, the existing field value is left
        // untouched; volume and cable orientation below work the same way.
        if (brightnessId == R.id.brightness_hi) {
            settings.brightness = "Full";
        } else if (brightnessId == R.id.brightness_lo) {
            settings.brightness = "Light";
        } else if (brightnessId == R.id.brightness_off) {
            settings.brightness = "Close";
        }

        if (volumeId == R.id.volume_hi) {
            settings.volume = "Loud";
        } else if (volumeId == R.id.volume_lo) {
            settings.volume = "Low";
        } else if (volumeId == R.id.volume_mute) {
            settings.volume = "No";
        }

        // The language is found by text color: the first button in this order whose text is White
        // wins. If none is white, settings.language keeps its previous value.
        if(englishButton.getCurrentTextColor() == getResources().getColor(R.color.White)){
            settings.language = "English";
        } else if(spanishButton.getCurrentTextColor() == getResources().getColor(R.color.White)){
            settings.language = "Spanish";
        } else if(chineseButton.getCurrentTextColor() == getResources().getColor(R.color.White)){
            settings.language = "Chinese";
        } else if(taiwaneseButton.getCurrentTextColor() == getResources().getColor(R.color.White)){
            settings.language = "Taiwanese";
        } else if(musicButton.getCurrentTextColor() == getResources().getColor(R.color.White)){
            settings.language = "Music";
        }

        settings.sittingUp = sittingUpSwitch.isChecked();

        if (cableOrientationId == R.id.cable_orientation_right) {
            settings.cableOrientation = "R";
        } else if (cableOrientationId == R.id.cable_orientation_left) {
            settings.cableOrientation = "L";
        }

        return settings;
    }
}
