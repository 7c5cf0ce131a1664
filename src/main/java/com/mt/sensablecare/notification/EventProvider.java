/*
 * Supplies fixed sample patient events to a notification list: buildNotifications picks one of
 * several hard-coded sets by the current mode, and refreshNotifications broadcasts an intent with
 * a fixed action and no extras. The mode starts at 0 and can be changed at any time through
 * setMode; the next build reflects it. Entries are rebuilt on each call, so most carry the time of
 * that call, while the out-of-bed entries in modes 0 and 3 reuse the time the provider was
 * created.
 */
package com.mt.sensablecare.notification;

import android.content.Context;
import android.content.Intent;

import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.R;
import com.mt.sensablecare.callback.NotificationProvider;
import com.mt.sensablecare.model.SensorStatus;
import com.mt.sensablecare.model.WarningDialogMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventProvider implements NotificationProvider {
	/**
	 * Selects the event set: 0 all, 1 stirring, 2 mixed colors, 3 out of bed, 4 demo; any other
	 * value builds an empty list.
	 */
	int mode;
	/**
	 * Used both to send the refresh broadcast and to build each WarningDialogMessage.
	 */
	Context context;
	/**
	 * Set once in the constructor; the out-of-bed samples in getAllEvents and getOutOfBedEvents
	 * take this time, so it stays the same across rebuilds while other entries get a fresh new
	 * Date().
	 */
	Date createdAt;
	
	public EventProvider(Context context)
	{
		this.context = context;
		this.mode = 0;
		createdAt = new Date();
	}
	/**
	 * No range check here; an unknown mode is not rejected but makes buildNotifications return an
	 * empty list.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	@Override
	public void refreshNotifications(){
		// The intent carries no extras; it reaches any receiver registered for this action string,
		// and nothing is returned or awaited.
		Intent refreshNotificationListIntent = new Intent();
		refreshNotificationListIntent.setAction("mt25_refreshNotificationList");
		context.sendBroadcast(refreshNotificationListIntent);
	}
	
	/**
	 * Arrays.asList yields a fixed-size view, so each array is copied into a new ArrayList that
	 * callers can add to or remove from. Each call builds new event objects.
	 */
	@Override
	public ArrayList<PatientEventData> buildNotifications(){
		if(mode == 0)
		{
			return new ArrayList<PatientEventData>(Arrays.asList(getAllEvents()));
		}
		else if(mode == 1)
		{
			return new ArrayList<PatientEventData>(Arrays.asList(getStirringEvents()));
		}
		else if(mode == 2)
		{
			return new ArrayList<PatientEventData>(Arrays.asList(getMixedStateEvents()));
		}
		else if(mode == 3)
		{
			return new ArrayList<PatientEventData>(Arrays.asList(getOutOfBedEvents()));
		}
		else if(mode == 4){
			// getDemoEvents already returns a sorted ArrayList, so no copying is needed.
			return getDemoEvents();
		}
		// Reached for any mode outside 0 to 4.
		return  new ArrayList<PatientEventData>();
	}
	
	/**
	 * Single-entry array whose time is createdAt, so repeated builds in mode 3 show the same time.
	 */
	public PatientEventData[] getOutOfBedEvents(){
		return new PatientEventData[]{new PatientEventData("666666666", R.string.out_of_bed, R.color.Event_OutofBed, true, createdAt, new SensorStatus(), null)};
	}
	
	/**
	 * Builds six out-of-bed samples at staggered times from one Calendar and returns them newest
	 * first.
	 */
	public ArrayList<PatientEventData> getDemoEvents() {
		PatientEventData[] demoEventData = new PatientEventData[6];
		// Each demo event gets a time shifted from the previous one
		Calendar calendar = Calendar.getInstance();
		// Calendar.getTime returns a new Date each time, so later add calls do not change entries
		// already built.
		demoEventData[0] = new PatientEventData("666666666", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		calendar.add(Calendar.HOUR, 3);
		demoEventData[1] = new PatientEventData("45366666", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		calendar.add(Calendar.MINUTE, 3);
		demoEventData[2] = new PatientEventData("11111111", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		// The adds accumulate on the same calendar: this step moves from 3 h 3 min after now to 4
		// h 57 min before now, so entries 3 to 5 fall before entry 0.
		calendar.add(Calendar.HOUR, -8);
		demoEventData[3] = new PatientEventData("33234444", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		calendar.add(Calendar.MINUTE, -8);
		demoEventData[4] = new PatientEventData("444488888", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		calendar.add(Calendar.MINUTE, -8);
		demoEventData[5] = new PatientEventData("771232222", R.string.out_of_bed, R.color.Event_OutofBed, true, calendar.getTime(), new SensorStatus(), null);
		
		// With now = t, entry times are t, t+3h, t+3h3m, t-4h57m, t-5h5m and t-5h13m; after
		// sorting the order is entries 2, 1, 0, 3, 4, 5.
		ArrayList<PatientEventData> demoEvents = new ArrayList<PatientEventData>(Arrays.asList(demoEventData));
		
		// Newest first
        Collections.sort(demoEvents, new Comparator<PatientEventData>() {
            @Override
            public int compare(PatientEventData leftData, PatientEventData rightData) {
               return compareByTime(leftData,rightData);
            }
            
            // Returns -1 when the left date is later, so later dates sort first; equal times
            // return 0 and keep their relative order, since Collections.sort is stable.
            public int compareByTime(PatientEventData leftData, PatientEventData rightData){
                if(leftData.date.getTime() > rightData.date.getTime()){
                    return -1;
                }
                else if (leftData.date.getTime() == rightData.date.getTime()){
                    return 0;
                }
                return 1;    
            }
                        
        });
		return demoEvents;
	}

	/**
	 * Eleven samples, one per event label, each with its own fixed id; only the out-of-bed entry
	 * passes true for the fourth argument and uses createdAt, the rest take the time of this call.
	 */
	private PatientEventData[] getAllEvents(){
		// The two alert SensorStatus variants differ only in the second flag; sensorNormal uses
		// the no-argument constructor. One instance of each is shared by several entries.
		SensorStatus sensorSwap = new SensorStatus(true, true, R.drawable.ic_alert_red);
		SensorStatus sensorDisconnected = new SensorStatus(true, false, R.drawable.ic_alert_red);
		SensorStatus sensorNormal = new SensorStatus();
		
		// Each dialog message pairs the shared warning title with a per-case message; entries
		// given null have no dialog message attached.
		WarningDialogMessage poorTxDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_dialog_msg);
		WarningDialogMessage replaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.sensor_module_defective_dialog_msg);
		WarningDialogMessage poorTxAndReplaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_and_sensor_module_defective_dialog_msg);
		
		PatientEventData[] allEvents = {new PatientEventData("000000000",R.string.poor_tx,R.color.Gray,false,new Date(),sensorSwap, poorTxDialog),
				new PatientEventData("111111111",R.string.no_tx,R.color.Gray,false,new Date(),sensorNormal, null),
				new PatientEventData("333333333",R.string.immobile,R.color.Event_Immobile, false,new Date(),sensorNormal, null),
				new PatientEventData("222222222",R.string.stirring,R.color.Event_Stirring,false,new Date(),sensorNormal, null),
				new PatientEventData("444444444",R.string.sitting_up_without_dash,R.color.Event_Sittingup,false,new Date(),sensorNormal, null),
				new PatientEventData("555555555",R.string.leaving,R.color.Event_Leaving, false,new Date(),sensorNormal, null), 
				new PatientEventData("666666666",R.string.out_of_bed,R.color.Event_OutofBed, true,createdAt,sensorNormal, null),
				new PatientEventData("777777777", R.string.reposition, R.color.Event_Reposition,false,new Date(),sensorNormal, null),
				new PatientEventData("888888888", R.string.sensor_module_disconnected, R.color.Gray,false,new Date(),sensorDisconnected, null),
				new PatientEventData("999999999", R.string.replace_sensor_module,R.color.Gray,false,new Date(),sensorDisconnected, null),
				new PatientEventData("aaaaaaaaa",R.string.sensor_module_defective,R.color.Gray,false,new Date(),sensorSwap, replaceModuleDialog),
		};
		return allEvents;
	}
	/**
	 * Three stirring samples that differ only in id and dialog message, paired in turn with
	 * poorTxDialog, replaceModuleDialog and poorTxAndReplaceModuleDialog.
	 */
	private PatientEventData[] getStirringEvents(){
		SensorStatus sensorSwap = new SensorStatus(true, true, R.drawable.ic_alert_red);
		SensorStatus sensorDisconnected = new SensorStatus(true, false, R.drawable.ic_alert_red);
		SensorStatus sensorNormal = new SensorStatus();
		WarningDialogMessage poorTxDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_dialog_msg);
		WarningDialogMessage replaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.sensor_module_defective_dialog_msg);
		WarningDialogMessage poorTxAndReplaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_and_sensor_module_defective_dialog_msg);
		
		PatientEventData[] stirringEvents = {new PatientEventData("000000000", R.string.stirring, R.color.Event_Stirring, false, new Date(), sensorSwap, poorTxDialog),
				new PatientEventData("111111111", R.string.stirring, R.color.Event_Stirring, false, new Date(), sensorSwap, replaceModuleDialog),
				new PatientEventData("222222222", R.string.stirring, R.color.Event_Stirring, false, new Date(), sensorSwap, poorTxAndReplaceModuleDialog)
		};
		return stirringEvents;
	}
	
	/**
	 * Same ids, label, sensor status and dialogs as getStirringEvents, but each entry has a
	 * different color resource, so only the color varies from the stirring set.
	 */
	private PatientEventData[] getMixedStateEvents(){
		SensorStatus sensorSwap = new SensorStatus(true, true, R.drawable.ic_alert_red);
		SensorStatus sensorDisconnected = new SensorStatus(true, false, R.drawable.ic_alert_red);
		SensorStatus sensorNormal = new SensorStatus();
		WarningDialogMessage poorTxDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_dialog_msg);
		WarningDialogMessage replaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.sensor_module_defective_dialog_msg);
		WarningDialogMessage poorTxAndReplaceModuleDialog = new WarningDialogMessage(context, R.string.warning_dialog_title, R.string.poor_tx_and_sensor_module_defective_dialog_msg);
		
		PatientEventData[] stirringEvents = {new PatientEventData("000000000", R.string.stirring, R.color.Event_Stirring, false, new Date(), sensorSwap, poorTxDialog),
				new PatientEventData("111111111", R.string.stirring, R.color.Event_Sittingup, false, new Date(), sensorSwap, replaceModuleDialog),
				new PatientEventData("222222222", R.string.stirring, R.color.Event_OutofBed, false, new Date(), sensorSwap, poorTxAndReplaceModuleDialog)
		};
		return stirringEvents;
	}

}
