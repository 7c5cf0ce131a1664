/*
 * Builds the display state of one patient tile and carries it across Parcels. That state covers
 * texts, colors, images, visibility flags, heatmap cell colors, and warning icon and dialog data,
 * all derived from a box's alert state, pad alerts, heatmap and pad info. The full constructor
 * calls one update method per part of the tile, each writing only its own fields from the same
 * inputs; fields a method skips keep Java defaults (0, false or null). The one-argument
 * constructor makes a non-clickable placeholder with a gray torso grid. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.mt.sensablecare;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.DurationFormatter;
import com.mt.sensablecare.model.HeatmapColors;
import com.mt.sensablecare.model.PadAlert;
import com.mt.sensablecare.model.PadInfo;
import com.mt.sensablecare.model.SensorStatus;
import com.mt.sensablecare.model.WarningDialogMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class PatientWindowItemData implements Parcelable {

    /**
     * Holds 36 copies of one faint gray color resource. Placeholder tiles point at this single
     * shared list instance rather than a copy, so changing one placeholder's torso list changes it
     * for all of them.
     */
    public static ArrayList<Integer> grayColors = new ArrayList<>(Collections.nCopies(36, R.color.Gray_a12));

    public String boxId;
    public String patientSn;
    public String bedNo;
    public String outOfBedCounterString;

    public boolean isOutOfBedCounterVisible;
    public boolean isAnatomyIconVisible;
    public boolean isUpperAlertTextVisible;
    public boolean isErrorTriangleIconVisible;
    public boolean isTorsoCellCollectionVisible;
    public boolean isHeelCellCollectionVisible;
    public boolean isCenterAlertTextVisible;
    public boolean isPatientWindowClickable;

    public int bedNoTextColorResId;
    public int upperAlertStringResId;
    public int centerAlertStringResId;
    public int outOfBedBackgroundColorResId;
    public int backgroundImgResId;
    public int anatomyImgResId;
    public int upperAlertTextColorResId;
    public int centerAlertTextColorResId;

    public ArrayList<Integer> torsoCellCollectionColorResIds;

    public ArrayList<Integer> heelCellCollectionColorResIds;

    public SensorStatus warningIconData;
    public WarningDialogMessage warningDialogData;

    /**
     * Tile for a bed with no box data: only bedNo is set, drawn with the box image, no alert texts
     * and the gray grid, and it cannot be clicked.
     */
    public PatientWindowItemData(String bedNo) {
        this.bedNo = bedNo;
        this.isAnatomyIconVisible = true;
        this.isTorsoCellCollectionVisible = true;
        this.isPatientWindowClickable = false;
        this.bedNoTextColorResId = R.color.MainText;
        this.backgroundImgResId = R.drawable.bg_no_alert;
        this.anatomyImgResId = R.drawable.img_device_box_big;
        this.torsoCellCollectionColorResIds = grayColors;
    }

    public PatientWindowItemData(Context context, String boxId, String patientSn, String bedNo, @Nullable AlertState event, @Nullable ArrayList<PadAlert> alerts, Date alertUpdateTime, HeatmapColors heatmap, PadInfo padInfo) {
        this.boxId = boxId;
        this.patientSn = patientSn;
        this.bedNo = bedNo;
        // The only ordering need below is that initWarningData reads bedNo, which is assigned
        // above; the other update methods depend on their arguments alone.
        this.isPatientWindowClickable = true;

        updateBedNoTextColor(event);
        updateBackgroundImg(event);
        updateAnatomyIcon(event);
        updateAlertTexts(event);
        // Needs a non-null alertUpdateTime whenever the event is an off-bed state.
        updateOutOfBedCounter(event, alertUpdateTime);
        updateErrorTriangleVisibility(event);
        updateCellCollections(event, heatmap);
        initWarningData(context, event, alerts, padInfo);
    }

    protected PatientWindowItemData(Parcel in) {
        this.boxId = in.readString();
        this.patientSn = in.readString();
        this.bedNo = in.readString();
        this.outOfBedCounterString = in.readString();
        this.isOutOfBedCounterVisible = in.readByte() != 0;
        this.isAnatomyIconVisible = in.readByte() != 0;
        this.isUpperAlertTextVisible = in.readByte() != 0;
        this.isErrorTriangleIconVisible = in.readByte() != 0;
        this.isTorsoCellCollectionVisible = in.readByte() != 0;
        this.isHeelCellCollectionVisible = in.readByte() != 0;
        this.isCenterAlertTextVisible = in.readByte() != 0;
        this.isPatientWindowClickable = in.readByte() != 0;
        this.bedNoTextColorResId = in.readInt();
        this.upperAlertStringResId = in.readInt();
        this.centerAlertStringResId = in.readInt();
        this.outOfBedBackgroundColorResId = in.readInt();
        this.backgroundImgResId = in.readInt();
        this.anatomyImgResId = in.readInt();
        this.upperAlertTextColorResId = in.readInt();
        this.centerAlertTextColorResId = in.readInt();
        // Each list is preceded by a presence byte: 0x01 means a list follows, anything else
        // leaves the field null.
        if (in.readByte() == 0x01) {
            torsoCellCollectionColorResIds = new ArrayList<Integer>();
            in.readList(torsoCellCollectionColorResIds, Integer.class.getClassLoader());
        } else {
            torsoCellCollectionColorResIds = null;
        }
        if (in.readByte() == 0x01) {
            heelCellCollectionColorResIds = new ArrayList<Integer>();
            in.readList(heelCellCollectionColorResIds, Integer.class.getClassLoader());
        } else {
            heelCellCollectionColorResIds = null;
        }
        // readValue pairs with writeValue, which records the value's type, including null, itself,
        // so no presence byte is needed here.
        this.warningIconData = (SensorStatus) in.readValue(SensorStatus.class.getClassLoader());
        this.warningDialogData = (WarningDialogMessage) in.readValue(WarningDialogMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; booleans go out as single bytes, 1
        // for true.
        dest.writeString(this.boxId);
        dest.writeString(this.patientSn);
        dest.writeString(this.bedNo);
        dest.writeString(this.outOfBedCounterString);
        dest.writeByte((byte) (isOutOfBedCounterVisible ? 1 : 0));
        dest.writeByte((byte) (isAnatomyIconVisible ? 1 : 0));
        dest.writeByte((byte) (isUpperAlertTextVisible ? 1 : 0));
        dest.writeByte((byte) (isErrorTriangleIconVisible ? 1 : 0));
        dest.writeByte((byte) (isTorsoCellCollectionVisible ? 1 : 0));
        dest.writeByte((byte) (isHeelCellCollectionVisible ? 1 : 0));
        dest.writeByte((byte) (isCenterAlertTextVisible ? 1 : 0));
        dest.writeByte((byte) (isPatientWindowClickable ? 1 : 0));
        dest.writeInt(this.bedNoTextColorResId);
        dest.writeInt(this.upperAlertStringResId);
        dest.writeInt(this.centerAlertStringResId);
        dest.writeInt(this.outOfBedBackgroundColorResId);
        dest.writeInt(this.backgroundImgResId);
        dest.writeInt(this.anatomyImgResId);
        dest.writeInt(this.upperAlertTextColorResId);
        dest.writeInt(this.centerAlertTextColorResId);
        // A null list is written as a lone 0x00 so the reader restores null rather than an empty
        // list.
        if (torsoCellCollectionColorResIds == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(torsoCellCollectionColorResIds);
        }
        if (heelCellCollectionColorResIds == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(heelCellCollectionColorResIds);
        }
        dest.writeValue(warningIconData);
        dest.writeValue(warningDialogData);
    }

    @Override
    public String toString() {
        return "PatientWindowItemData{" +
                "boxId='" + boxId + '\'' +
                ", patientSn='" + patientSn + '\'' +
                ", bedNo='" + bedNo + '\'' +
                ", outOfBedCounterString='" + outOfBedCounterString + '\'' +
                ", isOutOfBedCounterVisible=" + isOutOfBedCounterVisible +
                ", isAnatomyIconVisible=" + isAnatomyIconVisible +
                ", isUpperAlertTextVisible=" + isUpperAlertTextVisible +
                ", isErrorTriangleIconVisible=" + isErrorTriangleIconVisible +
                ", isTorsoCellCollectionVisible=" + isTorsoCellCollectionVisible +
                ", isHeelCellCollectionVisible=" + isHeelCellCollectionVisible +
                ", isCenterAlertTextVisible=" + isCenterAlertTextVisible +
                ", isPatientWindowClickable=" + isPatientWindowClickable +
                ", bedNoTextColorResId=" + bedNoTextColorResId +
                ", upperAlertStringResId=" + upperAlertStringResId +
                ", centerAlertStringResId=" + centerAlertStringResId +
                ", outOfBedBackgroundColorResId=" + outOfBedBackgroundColorResId +
                ", backgroundImgResId=" + backgroundImgResId +
                ", anatomyImgResId=" + anatomyImgResId +
                ", upperAlertTextColorResId=" + upperAlertTextColorResId +
                ", centerAlertTextColorResId=" + centerAlertTextColorResId +
                ", torsoCellCollectionColorResId=" + ((torsoCellCollectionColorResIds != null)? Arrays.toString(torsoCellCollectionColorResIds.toArray(new Integer[0])) : "null") +
                ", heelCellCollectionColorResId=" + ((heelCellCollectionColorResIds != null)? Arrays.toString(heelCellCollectionColorResIds.toArray(new Integer[0])) : null) +
                ", warningIconData=" + warningIconData +
                ", warningDialogData=" + warningDialogData +
                '}';
    }

    /**
     * Select background image
     */
    private void updateBackgroundImg(@Nullable AlertState event) {
        // With no state the tile uses the no-alert background, and Leaving and OutOfBed share the
        // out-of-bed background. A state with no case below leaves the field at its current value,
        // which is 0 in the full constructor.
        if (event == null) {
            backgroundImgResId = R.drawable.bg_no_alert;
            return;
        }

        switch (event) {
            case NoTx:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
            case Leaving:
                backgroundImgResId = R.drawable.bg_out_of_bed;
                break;
            case Stirring:
                backgroundImgResId = R.drawable.bg_stirring;
                break;
            case SittingUp:
                backgroundImgResId = R.drawable.bg_sitting_up;
                break;
            case Immobile:
                backgroundImgResId = R.drawable.bg_immobility;
                break;
            case Reposition:
                backgroundImgResId = R.drawable.bg_reposition;
                break;
            case NurseModeOn:
                backgroundImgResId = R.drawable.bg_nursemode_on;
                break;
            case OutOfBed:
                backgroundImgResId = R.drawable.bg_out_of_bed;
                break;
            case NurseModeResponse:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
            case Normal:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
            case SensorModuleDiscon:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
            case ReplaceSensorModule:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
            case NotOnBed:
                backgroundImgResId = R.drawable.bg_no_alert;
                break;
        }
    }

    /**
     * Update error triangle visibility
     */
    private void updateErrorTriangleVisibility(@Nullable AlertState event) {
        if (event == null) {
            isErrorTriangleIconVisible = false;
            return;
        }

        // Only the three lost-signal states show the triangle; every other state, and null, hides
        // it.
        switch (event) {
            case NoTx:
            case ReplaceSensorModule:
            case SensorModuleDiscon:
                isErrorTriangleIconVisible = true;
                break;
            default:
                isErrorTriangleIconVisible = false;
                break;
        }
    }

    /**
     * Select appropriate anatomy image
     */
    private void updateAnatomyIcon(@Nullable AlertState event) {
        // With no state the box image is shown; for a real state, visibility and image are chosen
        // separately below.
        if (event == null) {
            isAnatomyIconVisible = true;
            anatomyImgResId = R.drawable.img_device_box_big;
            return;
        }

        // NoTx, OutOfBed, NurseModeResponse, NotOnBed and the two sensor-module states hide the
        // figure; the rest, including NurseModeOn and Normal, show it.
        switch (event) {
            case NoTx:
            case OutOfBed:
            case NurseModeResponse:
            case NotOnBed:
                isAnatomyIconVisible = false;
                break;
            case ReplaceSensorModule:
            case SensorModuleDiscon:
                isAnatomyIconVisible = false;
                break;
            default:
                isAnatomyIconVisible = true;
        }

        // The movement image is used for these five states, and OutOfBed is not among them, unlike
        // the moving test in initWarningData. Every other state gets the box image, even when the
        // figure is hidden.
        boolean animated = event == AlertState.Immobile
                || event == AlertState.Stirring
                || event == AlertState.SittingUp
                || event == AlertState.Leaving
                || event == AlertState.Reposition;

        anatomyImgResId = animated ? R.drawable.img_device_movement_2 : R.drawable.img_device_box_big;
    }

    /**
     * Update OutOfBed counter
     */
    private void updateOutOfBedCounter(@Nullable AlertState event, Date alertUpdateTime) {
        // Shown only for states whose isOffBed is true; otherwise the color and string keep their
        // defaults.
        isOutOfBedCounterVisible = event != null && event.isOffBed();
        if (!isOutOfBedCounterVisible) return;

        // OutOfBed itself gets the main color, and any other off-bed state a gray one.
        outOfBedBackgroundColorResId = event == AlertState.OutOfBed ? R.color.Main : R.color.GrayUI;
        // Formats the time since the alert changed, e.g. 90000 ms when it changed 90 seconds ago.
        // It is computed once here, so the stored string does not advance afterwards.
        outOfBedCounterString = DurationFormatter.formatDuration(new Date().getTime() - alertUpdateTime.getTime());
    }

    /**
     * Update text color of the bed number.
     */
    private void updateBedNoTextColor(@Nullable AlertState event) {
        if (event == null) {
            bedNoTextColorResId = R.color.MainText;
            return;
        }

        // These six states keep the main text color and NurseModeOn gets its own tint; every other
        // state, such as the movement and out-of-bed ones, gets white.
        switch (event) {
            case NoTx:
            case NurseModeResponse:
            case Normal:
            case NotOnBed:
            case ReplaceSensorModule:
            case SensorModuleDiscon:
                bedNoTextColorResId = R.color.MainText;
                break;
            case NurseModeOn:
                bedNoTextColorResId = R.color.NurseMode_a50;
                break;
            default:
                bedNoTextColorResId = android.R.color.white;
        }
    }

    /**
     * Update visibility, strings and colors of the alert texts.
     */
    private void updateAlertTexts(@Nullable AlertState event) {
        // Upper text is hidden for no state, Normal, NotOnBed and the three lost-signal states,
        // and shown for every other state, such as Stirring or NurseModeOn.
        boolean upperHidden =
                event == null
                        || event == AlertState.Normal
                        || event == AlertState.NotOnBed
                        || event == AlertState.ReplaceSensorModule
                        || event == AlertState.NoTx
                        || event == AlertState.SensorModuleDiscon;

        // only the sensor failure states show the center text
        boolean centerHidden =
                event == null
                        || event == AlertState.Normal
                        || event == AlertState.NotOnBed
                        || (event != null && !upperHidden);

        // One color serves whichever text is visible. Movement and out-of-bed states get white,
        // the nurse-mode states get their own colors, and the rest get the main text color,
        // including the three lost-signal states that show the center text.
        int textColorRes;
        if (event == null) {
            textColorRes = R.color.Gray;
        } else {
            switch (event) {
                case NurseModeOn:
                    textColorRes = R.color.NurseMode_a50;
                    break;
                case NurseModeResponse:
                    textColorRes = R.color.GrayUI;
                    break;
                case Leaving:
                case OutOfBed:
                case Stirring:
                case SittingUp:
                case Immobile:
                case Reposition:
                    textColorRes = android.R.color.white;
                    break;
                default:
                    textColorRes = R.color.MainText;
                    break;
            }
        }

        // The two texts are never visible together, because center requires upper to be hidden.
        // For example, NoTx hides upper and shows the center label in the main text color, while
        // Stirring shows the upper label in white and hides the center.
        isUpperAlertTextVisible = !upperHidden;
        isCenterAlertTextVisible = !centerHidden;

        // Fields of a hidden text are left unset, so they keep their previous values (0 in the
        // full constructor).
        if (isUpperAlertTextVisible) {
            upperAlertStringResId = event.getLabelRes();
            upperAlertTextColorResId = textColorRes;
        }

        if (isCenterAlertTextVisible) {
            centerAlertStringResId = event.getLabelRes();
            centerAlertTextColorResId = textColorRes;
        }
    }

    /**
     * Prepare data for triangle icon & alert dialog.
     */
    private void initWarningData(Context context, @Nullable AlertState event, @Nullable ArrayList<PadAlert> alerts, PadInfo padInfo) {
        // no alerts to show
        boolean noAlerts = alerts == null || alerts.isEmpty();
        // Without pad alerts, warningIconData and warningDialogData stay null, which means no
        // warning icon or dialog.
        if (noAlerts) return;

        this.warningIconData = new SensorStatus();
        this.warningDialogData = new WarningDialogMessage(context, bedNo, alerts, padInfo);
        // Six states count as moving here, OutOfBed included; this picks the moving variant of the
        // icon.
        boolean isMoving = event != null && (event == AlertState.Immobile
                || event == AlertState.Leaving
                || event == AlertState.OutOfBed
                || event == AlertState.Reposition
                || event == AlertState.SittingUp
                || event == AlertState.Stirring);

        this.warningIconData.padAttached = true;
        this.warningIconData.alarmOn = true;
        // Can be -1 when the alerts hold none of the kinds getAlertIconResId checks.
        this.warningIconData.iconResId = getAlertIconResId(isMoving, alerts);
    }

    private int getAlertIconResId(boolean isMoving, @Nullable ArrayList<PadAlert> alerts) {
        // Priority runs signal problems first, then expired pad, then almost-expired pad, and the
        // first match wins. For example, [PadAlmostExpired, PadExpired] while Stirring gives the
        // expired moving icon, and a list with none of these four alerts gives -1.
        if (alerts == null || alerts.isEmpty()) return -1;

        if (alerts.contains(PadAlert.PoorTx)
                || alerts.contains(PadAlert.SensorModuleDefected)) {
            return isMoving
                    ? R.drawable.sensor_status_wifi_moving_poor_tx
                    : R.drawable.sensor_status_wifi_poor_tx;
        }

        if (alerts.contains(PadAlert.PadExpired)) {
            return isMoving
                    ? R.drawable.sensor_status_wifi_pad_expired_moving
                    : R.drawable.sensor_status_wifi_pad_expired;
        }

        if (alerts.contains(PadAlert.PadAlmostExpired)) {
            return isMoving
                    ? R.drawable.sensor_status_wifi_pad_almost_expired_moving
                    : R.drawable.sensor_status_wifi_pad_almost_expired;
        }

        return -1;
    }

    private void updateCellCollections(@Nullable AlertState event, HeatmapColors heat) {
        // The lost-signal states hide both grids and skip the color lists, leaving them as they
        // are (null in the full constructor).
        if (event != null && (event == AlertState.NoTx
                || event == AlertState.SensorModuleDiscon
                || event == AlertState.ReplaceSensorModule)) {
            isTorsoCellCollectionVisible = false;
            isHeelCellCollectionVisible = false;
            return;
        }

        // The torso grid falls back to the fixed gray grid when there is no heatmap or no top-side
        // colors. On this path it is therefore never null and always visible, and the colors are
        // copied into a new list.
        torsoCellCollectionColorResIds = heat != null && heat.topSideColors != null
                ? new ArrayList<>(Arrays.asList(heat.getColors(true, event)))
                : new ArrayList<>(Arrays.asList((HeatmapColors.GRAY_COLOR_GRID)));

        // The heel grid has no fallback: without bottom-side colors it is null and hidden.
        heelCellCollectionColorResIds = heat != null && heat.bottomSideColors != null
                ? new ArrayList<>(Arrays.asList(heat.getColors(false, event)))
                : null;

        isTorsoCellCollectionVisible = torsoCellCollectionColorResIds != null;
        isHeelCellCollectionVisible = heelCellCollectionColorResIds != null;
    }
}
