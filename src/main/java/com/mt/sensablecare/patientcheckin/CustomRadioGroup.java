/*
 * Turns a RadioGroup of RadioButton children into a bar of joined segment buttons. The constructor
 * reads defaults and styled attributes, then builds the corner helper from the final radius. Once
 * inflation finishes, each child gets text colors, a background whose corners depend on its place
 * in the row or column, and a negative trailing margin so neighbouring borders overlap. A
 * checked-change listener set on the superclass animates the backgrounds between unchecked and
 * checked layers, then forwards the event to the listener given to setOnCheckedChangeListener.
 */
package com.mt.sensablecare.patientcheckin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mt.sensablecare.R;

import java.util.HashMap;

public class CustomRadioGroup extends RadioGroup {
    private int tintColor;
    /**
     * -1 is opaque white as an ARGB int; applyAttributes overwrites it.
     */
    private int checkedTextColor = -1;
    private int uncheckedColor;
    private OnCheckedChangeListener checkedChangeListener;

    /**
     * Id of the button last seen checked, so it can be animated back when another is checked; 0
     * means none recorded, and -1 follows a clearCheck.
     */
    private int checkedId;
    private int strokeWidth;
    /**
     * Background transition per child id, rebuilt whole by each initDrawables; children that share
     * an id keep only the last entry.
     */
    private HashMap<Integer, TransitionDrawable> drawablesById;
    private CornerRadiiHelper radiusHelper;
    private Float cornerRadius;
    private Resources resources = getResources();

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // applyAttributes below replaces the tint, stroke width and radius with its own fallbacks,
        // so only uncheckedColor keeps its value from here.
        tintColor = resources.getColor(R.color.Focus);
        uncheckedColor = resources.getColor(android.R.color.transparent);
        strokeWidth = (int)getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        applyAttributes(attrs);

        // Built after applyAttributes so the corners use the styled radius; it must exist before
        // initDrawables runs.
        radiusHelper = new CornerRadiiHelper(cornerRadius);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Index 0 is the stroke width, 1 the checked text color, 2 the corner radius and 3 the
        // tint; each falls back to a resource value when unset.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);

        try {
            strokeWidth = (int) typedArray.getDimension(0, getResources().getDimension(R.dimen.radio_button_stroke_border));
            cornerRadius = typedArray.getDimension(2, getResources().getDimension(R.dimen.radio_button_conner_radius));

            tintColor = typedArray.getColor(3, getResources().getColor(R.color.radio_button_selected_color));
            checkedTextColor = typedArray.getColor(1, getResources().getColor(android.R.color.white));
        } finally {
            // Recycled in finally so the TypedArray is returned even if a getter throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML are attached by now, so they can all be styled.
        initDrawables();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        initDrawables();
    }

    /**
     * Styles each child in order. Every child but the last gets a trailing margin of -strokeWidth
     * (right when horizontal, bottom when vertical), so with a 2 px stroke each button slides 2 px
     * over the next and their borders overlap. The new params keep only width, height and weight,
     * which drops any earlier margins, and each child must carry RadioGroup.LayoutParams.
     */
    public void initDrawables() {
        drawablesById = new HashMap<>();
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            styleButton(child);

            if (i == count-1) {
                break;
            }

            LayoutParams params = (LayoutParams) child.getLayoutParams();
            LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);

            if(getOrientation() == HORIZONTAL) {
                newParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -strokeWidth);
            }
            child.setLayoutParams(newParams);
        }
    }

    private void styleButton(View button) {
        // Each child must be a RadioButton and both resources must load as GradientDrawable, or
        // the casts below throw ClassCastException.
        int unCheckedDrawable = radiusHelper.getUncheckedDrawable();
        int checkedDrawable = radiusHelper.getCheckedDrawable();


        // Unchecked text is GrayUI and checked text uses checkedTextColor; the first spec matches
        // any state without state_checked.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        getContext().getColor(R.color.GrayUI),
                        checkedTextColor
                }
        );
        ((Button)button).setTextColor(colorStateList);

        // mutate gives these instances their own state, so coloring them leaves other drawables
        // from the same resource untouched.
        Drawable checkedBase = resources.getDrawable(checkedDrawable).mutate();
        Drawable uncheckedBase = resources.getDrawable(unCheckedDrawable).mutate();

        ((GradientDrawable)checkedBase).setColor(tintColor);
        ((GradientDrawable)checkedBase).setStroke(strokeWidth, tintColor);

        ((GradientDrawable)uncheckedBase).setStroke(strokeWidth, getContext().getColor(R.color.GrayUI));
        ((GradientDrawable)uncheckedBase).setColor(uncheckedColor);

        ((GradientDrawable)checkedBase).setCornerRadii(radiusHelper.getRadii(button));
        ((GradientDrawable)uncheckedBase).setCornerRadii(radiusHelper.getRadii(button));

        // Pressed overlay with a tint stroke and a fill of the tint at alpha 50 of 255; it is
        // layered over the unchecked base.
        GradientDrawable pressedBase = (GradientDrawable) resources.getDrawable(unCheckedDrawable).mutate();
        pressedBase.setStroke(strokeWidth, tintColor);
        pressedBase.setColor(uncheckedColor);
        pressedBase.setCornerRadii(radiusHelper.getRadii(button));
        pressedBase.setColor(Color.argb(50, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));

        LayerDrawable pressedLayerDrawable = new LayerDrawable(new Drawable[]{
                uncheckedBase,
                pressedBase
        });

        // Layer 0 is unchecked and layer 1 checked. Each reverseTransition call flips direction,
        // so the calls must alternate with the button's checked state.
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{uncheckedBase, checkedBase});

        if (((RadioButton)button).isChecked()) {
            // A button that is already checked jumps to its checked layer without animation and is
            // recorded as current.
            transitionDrawable.reverseTransition(0);
            checkedId = button.getId();
        }

        // The first matching entry wins: pressed while unchecked shows the overlay, and every
        // other state shows the transition. Adding the wildcard first would hide the pressed
        // entry.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, pressedLayerDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, transitionDrawable);

        drawablesById.put(button.getId(), transitionDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(stateListDrawable);
        } else {
            button.setBackgroundDrawable(stateListDrawable);
        }

        // Set again for every styled child, with each call replacing the last, so one listener
        // serves the whole group.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The newly checked button toggles toward checked and the previous one back to
                // unchecked, each over 200 ms. clearCheck reports -1, which has no button.
                if (i != -1) drawablesById.get(i).reverseTransition(200);

                // Skipped when nothing is recorded. After a clearCheck, checkedId is -1, and the
                // null check covers a lookup that finds no drawable.
                if (checkedId != 0) {
                    TransitionDrawable oldDrawable = drawablesById.get(checkedId);

                    if (oldDrawable != null) {
                        oldDrawable.reverseTransition(200);
                    }
                }

                checkedId = i;

                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(radioGroup, i);
                }
            }
        });
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // Drops the removed child's transition so a later lookup by its id finds nothing.
        drawablesById.remove(view.getId());
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        // Only stores the caller's listener; the internal one set in styleButton stays installed
        // and calls this one after animating.
        checkedChangeListener = onCheckedChangeListener;
    }

    /**
     * Picks the corner radii for a child: all corners rounded when it is alone, the outer corners
     * rounded at either end of the row or column, and 0.1 dp corners elsewhere.
     */
    private class CornerRadiiHelper {

        private final int checkedDrawableRes = R.drawable.radio_checked;
        private final int uncheckedDrawableRes = R.drawable.radio_unchecked;

        private final float minRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());
        /**
         * Each array holds x,y radius pairs for top-left, top-right, bottom-right and bottom-left,
         * in the order GradientDrawable.setCornerRadii takes.
         */
        private final float[] leftRadii;
        private final float[] rightRadii;
        private final float[] middleRadii;
        private final float[] allRadii;
        private final float[] topRadii;
        private final float[] bottomRadii;
        private float[] radii;
        /**
         * Count and index from the last call; starting at -1 forces the first call to compute.
         */
        private int childCount = -1;
        private int childIndex = -1;
        private float cornerRadius;

        public CornerRadiiHelper(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            leftRadii = new float[]{cornerRadius, cornerRadius, minRadius, minRadius, minRadius, minRadius, cornerRadius, cornerRadius};
            rightRadii = new float[]{minRadius, minRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, minRadius, minRadius};
            middleRadii = new float[]{minRadius, minRadius, minRadius, minRadius, minRadius, minRadius, minRadius, minRadius};
            allRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            topRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, minRadius, minRadius, minRadius, minRadius};
            bottomRadii = new float[]{minRadius, minRadius, minRadius, minRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        }

        private int childCount() {
            return getChildCount();
        }

        private int indexOf(View child) {
            return indexOfChild(child);
        }

        /**
         * Returns early when the count and index match the previous call. With three horizontal
         * children, index 0 gets leftRadii, 1 gets middleRadii and 2 gets rightRadii; a view
         * outside the group has index -1 and gets middleRadii whenever there are several children.
         */
        private void updateRadii(int childCount, int childIndex) {
            if (this.childCount == childCount && this.childIndex == childIndex) {
                return;
            }

            this.childCount = childCount;
            this.childIndex = childIndex;

            if (this.childCount == 1) {
                radii = allRadii;
            } else {
                if (this.childIndex == 0) {
                    if(getOrientation() == HORIZONTAL) {
                        radii = leftRadii;
                    } else {
                        radii = topRadii;
                    }
                } else if (this.childIndex == this.childCount - 1) {
                    if(getOrientation() == HORIZONTAL) {
                        radii = rightRadii;
                    } else {
                        radii = bottomRadii;
                    }
                } else {
                    radii = middleRadii;
                }
            }
        }

        public float[] getRadii(View child) {
            updateRadii(
                    childCount(),
                    indexOf(child));
            // The result is one of the helper's shared arrays, so changing it would change every
            // later result of the same shape.
            return radii;
        }

        public int getCheckedDrawable() {
            return checkedDrawableRes;
        }

        public int getUncheckedDrawable() {
            return uncheckedDrawableRes;
        }
    }
}
