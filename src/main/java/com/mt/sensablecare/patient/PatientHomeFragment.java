/*
 * Shows a patient's pad sensor readings for one local day as a colored grid over a body image. A
 * vertical seek bar picks the minute, and the date labels step through roughly the past week.
 * onResume and date changes call fetchSensorByDate, which checks page access, picks a two-day
 * request window from the device's UTC offset and posts a FetchSensorTask on the main looper; that
 * task calls fetchSensorLevels, whose callback maps each returned event onto one slot of
 * minuteValues. loadMinuteSensors turns one slot into heatmap colors and installs a new
 * SensorGridViewAdapter, so seek bar moves and step buttons only reread minuteValues.
 * setBedAndPatient must run before onResume so the request carries a patient id.
 */
package com.mt.sensablecare.patient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.R;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.HeatmapColors;
import com.mt.sensablecare.model.PageAccess;
import com.mt.sensablecare.model.RiskLevel;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.pad.response.PadEvent;
import com.mt.sensablecare.pad.response.PadEventResp;

import io.alterac.blurkit.BlurLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class PatientHomeFragment extends BaseFragment {
    public static PatientHomeFragment newInstance() {
        return new PatientHomeFragment();
    }

    /**
     * Number of minutes in a day; it sizes minuteValues, sets the seek bar maximum, and is the
     * base for converting seek bar progress to a minute of day (minute = 1440 - progress).
     */
    private final int minutesPerDay     = 1440;
    private final int columnCount       = 6;
    private String bedNo;
    private String patientId;
    private Date    selectedDate;

    private RecyclerView sensorRecycler;
    private ImageView    bodyImage;
    private VerticalSeekBar durationSeekBar;
    private TextView     previousDateText;
    private TextView     currentDateText;
    private TextView     afterwardDateText;
    private TextView     timeText;
    private ImageView    previousTimeButton;
    private ImageView    afterwardTimeButton;

    private SensorGridViewAdapter mAdapter = null;
    private BlurLayout blurLayout;
    private View accessDenialNotice;
    /**
     * The sensor lists and flags given to setSensorData before the view exists; onCreateView
     * passes them to the first adapter, and both lists start as null.
     */
    private ArrayList<Integer> primarySensorIds = null;
    private ArrayList<Integer> secondarySensorIds = null;
    private boolean primaryEnabled = true;
    private boolean secondaryEnabled = false;

    private int sensorIconWidth;
    private int sensorIconHeight;

    private View topLine;
    private View bottomLine;
    private TextView number0Label;
    private TextView number1Label;
    private TextView number2Label;
    private TextView number3Label;
    private TextView number4Label;
    private TextView number5Label;
    private TextView number6Label;

    Handler     handler;
    FetchSensorTask fetchTask;

    /**
     * One slot per minute of the selected local day, holding the event value with its outer
     * characters stripped, or null when no event maps to that minute; each successful response
     * replaces the whole array.
     */
    String minuteValues[] = new String[minutesPerDay];
    Date currentTime;
    Date previousDayTime;
    /**
     * True when the selected date is today; it limits the seek bar so it cannot move past the
     * minute before the current time, and it decides how the timeline bars and hour labels are
     * drawn.
     */
    boolean selectedAfterYesterday = true;
    /**
     * True when the stored role set differs from the default; it chooses whether access is decided
     * by Cognito groups or by access level.
     */
    boolean authRestricted = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_home, container, false);
        Context context = view.getContext();
        selectedDate = Calendar.getInstance().getTime();
        // Drops the time of day so selectedDate is local midnight; dateClickListener compares this
        // midnight against now minus 24 hours to tell today from earlier days.
        selectedDate = new Date(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDate(), 0, 0, 0);
        currentTime = new Date();
        // Exactly 24 hours (86,400,000 ms) before now, not yesterday's midnight.
        previousDayTime = new Date(currentTime.getTime() - 24 * 60 * 60 * 1000);

        String s_AuthGroup = new PreferenceStore(getContext()).getAuthRoleSet();
        Log.d("JJJJJ", "PatientHomeFragment  get authRoleset=" + s_AuthGroup );
        // Any role set other than DEFAULT_AUTH_ROLE_SET goes through the Cognito group check. DEFAULT_AUTH_ROLE_SET
        // goes through the access level check instead.
        authRestricted = (!s_AuthGroup.equals(PreferenceStore.DEFAULT_AUTH_ROLE_SET));
        Log.d("JJJJJ", "PatientHomeFragment  --- b_RUN_AuthGroup27=" + authRestricted);
        // bindViews must come first because setupViews reads the seek bar, labels and lines it
        // assigns.
        bindViews(view);
        setupViews();

        // body image and sensor grid
        Drawable bodyDrawable = getResources().getDrawable(R.drawable.sensable_miniature, null);
        bodyImage.setImageDrawable(bodyDrawable);
        // The grid is two thirds as wide as the body picture, while the adapter below gets the
        // picture's full intrinsic size for its icons.
        sensorRecycler.getLayoutParams().width = bodyDrawable.getIntrinsicWidth() * 2 / 3;
        sensorRecycler.setLayoutManager(new GridLayoutManager(context, columnCount));
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(context, R.dimen.item_offset);
        sensorRecycler.addItemDecoration(itemDecoration);
        sensorIconWidth  = bodyDrawable.getIntrinsicWidth();
        sensorIconHeight = bodyDrawable.getIntrinsicHeight();
        // Uses whatever setSensorData stored before the view was created, which may be null lists.
        mAdapter = new SensorGridViewAdapter(view.getContext(), primarySensorIds, primaryEnabled,
                secondarySensorIds, secondaryEnabled, sensorIconWidth, sensorIconHeight, 0);
        sensorRecycler.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected day each time the fragment resumes and shows the minute the seek
        // bar points at.
        fetchSensorByDate(selectedDate, true);
    }

    public void setBedAndPatient(String bedNo, String patientId) {
        this.bedNo = bedNo;
        this.patientId = patientId;
    }

    /**
     * Stores the lists so a later onCreateView can use them; when an adapter already exists it is
     * updated and attached again so the grid redraws with the new sensors.
     */
    public void setSensorData(ArrayList<Integer> newPrimarySensorIds, boolean primaryEnabled,
                              ArrayList<Integer> newSecondarySensorIds, boolean secondaryEnabled) {
        this.primarySensorIds = newPrimarySensorIds;
        this.secondarySensorIds = newSecondarySensorIds;
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        if (null != mAdapter) {
            mAdapter.updateSensors(primarySensorIds, primaryEnabled,
                    secondarySensorIds, secondaryEnabled);
            sensorRecycler.setAdapter(mAdapter);
        } else {
            Log.d("JJJJJ", "  FeedSensor --- null!=mAdapter !!!");
        }
    }

    /**
     * Besides finding the views, this attaches the shared step and date listeners, which branch on
     * the clicked view's id.
     */
    private void bindViews(View view) {
        sensorRecycler      = view.findViewById(R.id.sensor_recycler_view);
        bodyImage           = view.findViewById(R.id.body_image);
        durationSeekBar     = view.findViewById(R.id.duration_seek_bar);
        previousDateText    = view.findViewById(R.id.previous_date);
        currentDateText     = view.findViewById(R.id.current_date);
        afterwardDateText   = view.findViewById(R.id.afterward_date);
        timeText            = view.findViewById(R.id.time);
        previousTimeButton  = view.findViewById(R.id.previous_time);
        afterwardTimeButton = view.findViewById(R.id.afterward_time);

        previousTimeButton.setOnClickListener(stepClickListener);
        afterwardTimeButton.setOnClickListener(stepClickListener);
        previousDateText.setOnClickListener(dateClickListener);
        afterwardDateText.setOnClickListener(dateClickListener);

        topLine = view.findViewById(R.id.top_line);
        bottomLine = view.findViewById(R.id.bottom_line);
        number0Label = view.findViewById(R.id.number_0);
        number1Label = view.findViewById(R.id.number_1);
        number2Label = view.findViewById(R.id.number_2);
        number3Label = view.findViewById(R.id.number_3);
        number4Label = view.findViewById(R.id.number_4);
        number5Label = view.findViewById(R.id.number_5);
        number6Label = view.findViewById(R.id.number_6);
        blurLayout = view.findViewById(R.id.blurLayout);
        accessDenialNotice = view.findViewById(R.id.access_denial_notice);
    }

    /**
     * Starts the seek bar at minutesUntilMidnight, so the shown time is the minute before now; at
     * 14:30 progress is 571 and formatTime shows 14:29.
     */
    private void setupViews() {
        durationSeekBar.setMax(minutesPerDay);
        durationSeekBar.setProgress(minutesUntilMidnight());
        timeText.setText(formatTime(durationSeekBar.getProgress()));
        durationSeekBar.setOnSeekBarChangeListener(seekBarListener);

        previousDateText.setText(formatShortDate(previousDay(selectedDate)));
        currentDateText.setText(formatShortDate(selectedDate));
        afterwardDateText.setText(formatShortDate(nextDay(selectedDate)));

        // When access is denied, the blur overlay and the denial notice are shown together; the
        // same conditions make fetchSensorByDate return without a request.
        updateBarWeights();
        if (authRestricted) {
            blurLayout.setVisibility(new PageAccess(CognitoManager.getInstance().getCognitoGroups()).hasPatientRecords() ? View.GONE : View.VISIBLE);
            accessDenialNotice.setVisibility(new PageAccess(CognitoManager.getInstance().getCognitoGroups()).hasPatientRecords() ? View.GONE : View.VISIBLE);
        } else {
            blurLayout.setVisibility(CognitoManager.getInstance().getAccessLevel() == RiskLevel.R_LEVEL_3 ? View.VISIBLE : View.GONE);
            accessDenialNotice.setVisibility(CognitoManager.getInstance().getAccessLevel() == RiskLevel.R_LEVEL_3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For today, the top line's weight is the minutes already passed and the bottom line's weight
     * is the minutes left, so their lengths split at the current time; at 14:30 the weights are
     * 869 and 571 and the hour passed to updateNumberColors is 14. For earlier days the top line
     * takes the full length.
     */
    private void updateBarWeights() {
        if (selectedAfterYesterday) {
            int minutesAfter = minutesPerDay - minutesUntilMidnight();
            updateNumberColors(minutesAfter / 60);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.weight = minutesAfter;
            topLine.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
            layoutParams.weight = minutesUntilMidnight();
            bottomLine.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.weight = 1;
            topLine.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
            layoutParams.weight = 0;
            bottomLine.setLayoutParams(layoutParams);

            number6Label.setTextColor(getResources().getColor(R.color.Focus));
            number5Label.setTextColor(getResources().getColor(R.color.Focus));
            number4Label.setTextColor(getResources().getColor(R.color.Focus));
            number3Label.setTextColor(getResources().getColor(R.color.Focus));
            number2Label.setTextColor(getResources().getColor(R.color.Focus));
            number1Label.setTextColor(getResources().getColor(R.color.Focus));
            number0Label.setTextColor(getResources().getColor(R.color.Focus));
        }
    }

    /**
     * Takes an hour count and groups it in fours, one label per group; the two switches rely on
     * case fall-through. For hour 14 the group is 3: the first switch grays labels 3 to 6, then
     * the second focuses labels 3 down to 0, leaving 0 to 3 focused and 4 to 6 gray. A group above
     * 6 hits only default and changes no color.
     */
    private void updateNumberColors(int progress) {
        switch (progress / 4) {
            case 0: number0Label.setTextColor(getResources().getColor(R.color.Gray));
            case 1: number1Label.setTextColor(getResources().getColor(R.color.Gray));
            case 2: number2Label.setTextColor(getResources().getColor(R.color.Gray));
            case 3: number3Label.setTextColor(getResources().getColor(R.color.Gray));
            case 4: number4Label.setTextColor(getResources().getColor(R.color.Gray));
            case 5: number5Label.setTextColor(getResources().getColor(R.color.Gray));
            case 6: number6Label.setTextColor(getResources().getColor(R.color.Gray));
            default:
                break;
        }
        switch (progress / 4) {
            case 6: number6Label.setTextColor(getResources().getColor(R.color.Focus));
            case 5: number5Label.setTextColor(getResources().getColor(R.color.Focus));
            case 4: number4Label.setTextColor(getResources().getColor(R.color.Focus));
            case 3: number3Label.setTextColor(getResources().getColor(R.color.Focus));
            case 2: number2Label.setTextColor(getResources().getColor(R.color.Focus));
            case 1: number1Label.setTextColor(getResources().getColor(R.color.Focus));
            case 0: number0Label.setTextColor(getResources().getColor(R.color.Focus));
            default:
                break;
        }
    }

    /**
     * Returns without a request when access is denied, using the same test that shows the blur in
     * setupViews.
     */
    void fetchSensorByDate(Date date, boolean load) {
        if (!authRestricted) {
            if (CognitoManager.getInstance().getAccessLevel() == RiskLevel.R_LEVEL_3) {
                return;
            }
        } else if (!(new PageAccess(CognitoManager.getInstance().getCognitoGroups()).hasPatientRecords())) {
            return;
        }

        Log.d("JJJJJ", "fetch_Sensor_by_Date() ... fetch_Sensor_by_Date   newDate=" + date);

        // Guards the replacement of fetchTask and handler when two calls overlap.
        synchronized (this) {
            String curdateString = formatDate(date);
            String nextdateString = formatDate(nextDay(date));
            String prevdateString = formatDate(previousDay(date));

            TimeZone tz_default = TimeZone.getDefault();
            Date sys_nowTime = new Date();
            // Offset of the device zone from UTC in minutes at this moment, including daylight
            // saving, for example 480 for UTC+8 or -300 for UTC-5.
            int offsetFromUtc = tz_default.getOffset(sys_nowTime.getTime()) / 60000;
            boolean now_inDayLight = tz_default.inDaylightTime(sys_nowTime);
            Log.d("JJJJJ", "fetchSensorByDate    -- offsetFromUtc = " + offsetFromUtc + "    now_inDayLight =" + now_inDayLight + "   dateString=" + curdateString);
            // East of UTC the local day starts on the previous UTC day, so the window is previous
            // day to selected day; at or west of UTC the local day runs into the next UTC day, so
            // the window is selected day to next day.
            if (offsetFromUtc > 0) {
                Log.d("JJJJJ", "fetchSensorByDate    -- offsetFromUtc = " + offsetFromUtc + "  prevdateString=" + prevdateString + "   dateString=" + curdateString);
                fetchTask = new FetchSensorTask(patientId, prevdateString, curdateString, load);
            } else {
                Log.d("JJJJJ", "fetchSensorByDate    -- offsetFromUtc = " + offsetFromUtc + "   dateString=" + curdateString + "  nextdateString=" + nextdateString);
                fetchTask = new FetchSensorTask(patientId, curdateString, nextdateString, load);
            }

            // Posting with zero delay runs the request on the main thread after the current
            // callback returns, not inside it.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(fetchTask, 0);
        }
    }

    /**
     * Uses the device time zone and Latin digits, which gives the request dates
     * fetchSensorLevels compares against event days.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Splits a comma-separated list, truncates each number to an int and maps the list to heatmap
     * colors; for "12.7,3" the input to HeatmapColors is [12, 3]. Returns null only for null
     * input; a non-numeric item makes Float.valueOf throw.
     */
    ArrayList<Integer> parseSensorColors(String str) {
        if (null == str) return null;

        ArrayList<Integer> sensors = new ArrayList<Integer>();
        String ids[] = str.split(",");
        for (String id : ids) {
            sensors.add((int)Float.valueOf(id).floatValue());
        }
        Integer heatmapColors[] = new HeatmapColors(sensors).getColors(true, AlertState.Normal);
        return new ArrayList(Arrays.asList(heatmapColors));
    }

    /**
     * Clamps the index into 0 to 1439 and replaces mAdapter with a new adapter, so the grid always
     * reflects one minute; an empty slot gives an adapter with no sensors and both flags false.
     */
    void loadMinuteSensors(int minuteIndex) {
        if (minuteIndex >= minutesPerDay) {
            minuteIndex = minutesPerDay - 1;
        }
        if (minuteIndex < 0) {
            minuteIndex = 0;
        }

        if (null == minuteValues[minuteIndex]) {
            mAdapter = new SensorGridViewAdapter(this.getContext(), null, false, null, false, sensorIconWidth, sensorIconHeight, 0);
        } else {
            ArrayList<Integer> eventSensors = parseSensorColors(minuteValues[minuteIndex]);
            // More than 36 values are split into a primary grid of the first 36 and a secondary
            // grid from index 36 up to index 72.
            if (eventSensors.size() > 36) {
                mAdapter = new SensorGridViewAdapter(this.getContext(),
                        new ArrayList<Integer>(eventSensors.subList(0, 36)), true,
                        new ArrayList<Integer>(eventSensors.subList(36, 72)), true,
                        sensorIconWidth, sensorIconHeight, 0);
            } else {
                mAdapter = new SensorGridViewAdapter(this.getContext(), eventSensors, true, null, false, sensorIconWidth, sensorIconHeight, 0);
            }
        }
        // Attaching the new adapter is what swaps the grid contents; setSensorData later updates
        // whichever adapter was set last.
        sensorRecycler.setAdapter(mAdapter);
        sensorRecycler.invalidate();
    }

    /**
     * Requests the events for the two-day window and rebuilds minuteValues for the selected local
     * day. Each event's wall-clock time is read as a minute counted from the start of startDate's
     * day, adding 1440 when its day differs from startDate's, and then shifted by the UTC offset
     * so the selected local midnight becomes slot 0.
     */
    void fetchSensorLevels(String patientId, String startDate, String endDate, final boolean loadInitial) {
        // The loading dialog shown here is dismissed at the end of onResponse.
        tracker.showLoadingDialog();
        ChannelManager.getInstance().requestShooter.shortTimeoutApi.findScBoxEventsBySensorLevel(patientId, startDate, endDate).enqueue(new ApiCallback<PadEventResp>(this.tracker, this.getContext()) {
            @Override
            public void onResponse(Call<PadEventResp> call, Response<PadEventResp> response) {
                super.onResponse(call, response);

                // An HTTP error status brings no body; ApiCallback has shown the failure.
                if (!response.isSuccessful() || !response.body().getSuccess() && !response.body().isSpecialError()) {
                    return;
                }

                int nb_snapshots = 0;
                if(response.body().getEvents() == null) {
                    nb_snapshots = 0;
                } else {
                    nb_snapshots = response.body().getEvents().size();
                }

                TimeZone tz_device = TimeZone.getDefault();
                Date sys_localTime = new Date();
                int offsetFromUtc =  tz_device.getOffset(sys_localTime.getTime())/60000;

                // The two-digit day of month from startDate, such as "05"; each event's day is
                // compared with it to tell the first day from the second.
                String targetStartDate = startDate.substring(startDate.length()-2);
                Log.d("JJJJJ", "<FindSensorLevelResp> ()  --  Active_createDateStart=" + startDate + "  targetStartDate=" + targetStartDate
                        + "  offsetFromUtc= " + offsetFromUtc + " [[nb_snapshots=" + nb_snapshots);
                // Clears old values before mapping, so minutes with no matching event stay null.
                minuteValues = new String[minutesPerDay];
                boolean b_mobile_DaylightSavingTime = tz_device.inDaylightTime(sys_localTime);
                Log.d("JJJJJ", "DBG-2 ---   b_mobile_DaylightSavingTime =" + b_mobile_DaylightSavingTime );
                TimeZone tz_GMT = TimeZone.getTimeZone("GMT");
                Log.d("JJJJJ", "DBG-2 ---SQL_server   tz_GMT.inDaylightTime=" + tz_GMT.inDaylightTime(sys_localTime) );
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                Date time = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
                String localTime = simpleDateFormat.format(time);
                Log.d("JJJJJ", "DBG-2 --- localTime=" + localTime + "         (currentLocalTime=" + time );

                // a server time stamp ending in +01:00 shifts the offset back by an hour
                int offsetSQLServerAdjust = 0;
                if(response.body().getEvents() != null && !response.body().getEvents().isEmpty()) {
                    PadEvent evt = response.body().getEvents().get(0);
                    String eventVal = evt.getEventValue();
                    String eventTime = evt.getEventTime();
                    Log.d("JJJJJ", "DBG-2  (0)  eventTime="+ eventTime + "   eventVal=" + eventVal);

                    if(eventTime.endsWith("+01:00")) {
                        offsetSQLServerAdjust = -60;
                    }
                }
                offsetFromUtc = offsetFromUtc + offsetSQLServerAdjust;
                Log.d("JJJJJ", "DBG-2  (0)  new offsetFromUtc=" + offsetFromUtc + "   offsetSQLServerAdjust=" + offsetSQLServerAdjust );

                /***** fetchSensorLevels() - find the start_minute and the stop_minute for the TZ correction (per-mobile) *****/
                if(offsetFromUtc <= 0 && !(0 == offsetFromUtc && b_mobile_DaylightSavingTime) ) {
                    int start_minute = -offsetFromUtc;
                    int stop_minute = minutesPerDay - offsetFromUtc;
                    int prev_minute = -1;
                    for(int index = 0; index < nb_snapshots; index++) {
                        PadEvent evt = response.body().getEvents().get(index);
                        String eventVal = evt.getEventValue();
                        String eventTime = evt.getEventTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date mdate = new Date();
                        try {
                            // If parsing fails, mdate keeps the current time and the event is
                            // placed by that time.
                            mdate = dateFormat.parse(eventTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String  day_datestr = String.format(Locale.ENGLISH, "%02d", mdate.getDate());
                        int total_minutes = mdate.getHours() * 60 + mdate.getMinutes();
                        if( ! day_datestr.equals(targetStartDate) ) {
                            total_minutes = total_minutes + minutesPerDay;
                        }
                        // Events outside the 1440-minute span of the selected local day are
                        // skipped.
                        if(start_minute <= total_minutes && stop_minute > total_minutes) {
                            int target_index = total_minutes + offsetFromUtc;
                            // When the loop index equals the event minute, the slot is written
                            // even if already filled; otherwise only an empty slot is filled. In
                            // both cases an event whose minute equals the one just before it is
                            // skipped, and the value loses its first and last characters, so
                            // "[1,2]" is stored as "1,2".
                            if(index == total_minutes) {
                                if(target_index < minutesPerDay && prev_minute != total_minutes)
                                    minuteValues[target_index] = eventVal.substring(1, eventVal.length() - 1);
                            } else if(minuteValues[target_index] == null) {
                                if(target_index < minutesPerDay  && prev_minute != total_minutes)
                                    minuteValues[target_index] = eventVal.substring(1, eventVal.length() - 1);
                            }
                        }
                        // Remembered so the next event with the same minute is not written again.
                        prev_minute = total_minutes;
                    }
                } else {
                    // Zones east of UTC and the zero-offset daylight case. With offset 480, start
                    // is 960 and stop 2400: an event at 16:00 on the first day has minute 960 and
                    // lands in slot 0, and one at 15:59 on the second day has minute 2399 and
                    // lands in slot 1439.
                    int start_minute = minutesPerDay- offsetFromUtc ;
                    int stop_minute = minutesPerDay*2 - offsetFromUtc;
                    int prev_minute = -1;
                    for(int index = 0; index < nb_snapshots; index++) {
                        PadEvent evt = response.body().getEvents().get(index);
                        String eventVal = evt.getEventValue();
                        String eventTime = evt.getEventTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date mdate = new Date();
                        try {
                            mdate = dateFormat.parse(eventTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String  day_datestr = String.format(Locale.ENGLISH, "%02d", mdate.getDate());
                        int event_minute = mdate.getHours()*60 + mdate.getMinutes();
                        // Events on startDate's day count from 0, all others from 1440, so the two
                        // days form one 2880-minute line.
                        int minute = ( day_datestr.equals(targetStartDate) ?  (0) : minutesPerDay ) + event_minute;
                        if(start_minute <= minute && stop_minute > minute) {
                            int target_index = minute-start_minute;
                            // Same write rule as the other branch: the index-equals-minute case
                            // overwrites, otherwise only empty slots are filled, and a repeated
                            // minute is skipped.
                            if(index == minute) {
                                if(target_index < minutesPerDay && prev_minute != minute) {
                                    minuteValues[target_index] = eventVal.substring(1, eventVal.length() - 1);
                                }
                            } else if(minuteValues[target_index] == null) {
                                if(target_index < minutesPerDay  && prev_minute != minute) {
                                    minuteValues[target_index] = eventVal.substring(1, eventVal.length() - 1);
                                }
                            }
                        }
                        prev_minute = minute;
                    }
                }
                // Only the initial load shows the minute the seek bar points at (at first the
                // previous minute of the current local time). Seek bar changes load their own minute.
                if(loadInitial) {
                    loadMinuteSensors(minutesPerDay - durationSeekBar.getProgress());
                }
                tracker.dismissAll();
            }

            @Override
            public void onFailure(Call<PadEventResp> call, Throwable t) {
                super.onFailure(call, t);
                // After a failure the grid shows the chosen minute from whatever minuteValues
                // already holds.
                if (loadInitial) {
                    loadMinuteSensors(minutesPerDay - durationSeekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Calendar arithmetic keeps month and year boundaries correct, and the time of day is carried
     * over.
     */
    private Date previousDay(Date curDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }
    private Date nextDay(Date curDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Abbreviated English month, a dot, then the unpadded day of month.
     */
    private String formatShortDate(Date curDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM.d", Locale.ENGLISH);
        return sdf.format(curDate);
    }

    /**
     * Progress counts minutes back from midnight, so the shown time is 1440 minus progress: 571
     * gives "14:29", 0 gives "24:00" and 1440 gives "00:00".
     */
    private String formatTime(int progress) {
        int remainingMinutes = minutesPerDay - progress;
        int hour = remainingMinutes / 60;
        int min = remainingMinutes % 60;
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Minute of the local day; 14:30 gives 870.
     */
    private int currentMinuteOfDay() {
        Calendar cal = Calendar.getInstance();
        Date curTime = cal.getTime();
        return (curTime.getHours() * 60 + curTime.getMinutes());
    }

    /**
     * Minutes left in the day plus one, which makes 1440 minus this value the minute before now;
     * 14:30 gives 571 and 00:00 gives 1441, above the seek bar maximum, which is why callers cap
     * it with Math.min.
     */
    private int minutesUntilMidnight() {
        Calendar cal = Calendar.getInstance();
        Date curTime = cal.getTime();
        return (minutesPerDay - curTime.getHours() * 60 - curTime.getMinutes() + 1);
    }

    /**
     * The previous button raises progress, moving one minute earlier up to 00:00; the afterward
     * button lowers it, moving one minute later. For today it cannot go past the minute before
     * now. Setting the progress lets the seek bar listener load that minute when the value
     * changes.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int progress = durationSeekBar.getProgress();
            switch (view.getId()) {
                case R.id.previous_time:
                    if (progress < minutesPerDay)
                        progress++;
                    break;

                case R.id.afterward_time:
                    if (progress > 0)
                        progress--;
                    int mUntilMidnight = minutesUntilMidnight();
                    if (mUntilMidnight > progress && selectedAfterYesterday)
                        progress = Math.min(mUntilMidnight, minutesPerDay);
                    break;
            }
            durationSeekBar.setProgress(progress);
            timeText.setText(formatTime(progress));
        }
    };
    /**
     * Steps the selected day back or forward, limited to about six days back and to today, then
     * redraws the bars and labels and fetches again only if the day changed.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Date oldDate = new Date(selectedDate.getTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            currentTime = new Date();
            // Six days before now; stepping back is allowed while selectedDate (a midnight) is
            // still after this moment.
            Date minimumTime = new Date(currentTime.getTime() - 6 * 24 * 60 * 60 * 1000);
            previousDayTime = new Date(currentTime.getTime() - 24 * 60 * 60 * 1000);
            selectedAfterYesterday = selectedDate.compareTo(previousDayTime) > 0;
            switch (v.getId()) {
                case R.id.previous_date:
                    if (selectedDate.after(minimumTime)) {
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        selectedAfterYesterday = false;
                    }
                    break;
                case R.id.afterward_date:
                    // Yesterday's midnight is always before now minus 24 hours, so this moves
                    // forward to today; today's midnight never is, so the button does nothing on
                    // today.
                    if (selectedDate.before(previousDayTime))
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                    break;
            }
            selectedDate = cal.getTime();
            // Decided again from the new date, so the values set before the switch do not reach
            // later code.
            selectedAfterYesterday = selectedDate.compareTo(previousDayTime) > 0;
            // On moving to today, a progress pointing at or after the minute before now is pulled
            // back to that minute.
            if (selectedAfterYesterday && (durationSeekBar.getProgress() <= minutesUntilMidnight())) {
                durationSeekBar.setProgress(minutesUntilMidnight());
            }
            updateBarWeights();

            previousDateText.setText(formatShortDate(previousDay(selectedDate)));
            currentDateText.setText(formatShortDate(selectedDate));
            afterwardDateText.setText(formatShortDate(nextDay(selectedDate)));

            mAdapter.notifyDataSetChanged();
            // Compares day of month only, so a click at either limit sends no request.
            if (oldDate.getDate() != selectedDate.getDate()) {
                fetchSensorByDate(selectedDate, true);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
            int mUntilMidnight = minutesUntilMidnight();
            if (selectedAfterYesterday && mUntilMidnight > prog)
                prog = Math.min(mUntilMidnight, minutesPerDay);
            durationSeekBar.setProgress(prog);
            timeText.setText(formatTime(prog));
            loadMinuteSensors(minutesPerDay - prog);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Carries one request window and the flag telling the callback whether to show the seek bar's
     * minute once data arrives.
     */
    class FetchSensorTask implements Runnable {
        String patientId;
        String startDate;
        String endDate;
        boolean loadInitial;

        public FetchSensorTask(String patientId, String startDate, String endDate, boolean loadInitial) {
            this.patientId = patientId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.loadInitial = loadInitial;
        }

        @Override
        public void run() {
            // Passes the fragment's current patientId rather than the field saved in the
            // constructor, together with the saved window and flag.
            fetchSensorLevels(PatientHomeFragment.this.patientId, startDate, endDate, loadInitial);
        }
    }
}
