/*
 * Tracks the beds that an account has selected at a station and turns WebSocket monitor bundles
 * into alert sounds, local push notifications, a checked-out broadcast, and refreshes of the
 * patient window and the notification list. onMonitorBundle builds copies of the box-to-bed
 * pairings, the alert settings and the selection, removes checked-out beds, and compares old and
 * new alert states per bed. It then swaps the copies into the fields and persists the selection. A
 * Timer refetches pad snapshots at each full hour, with four extra fetches after a bed leaves a
 * sensor fault, and stop() cancels the hourly timer. The two inner providers read the same shared
 * fields to build the patient cards and the notification entries.
 */
package com.mt.sensablecare.alerts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.PatientWindowItemData;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.callback.NotificationProvider;
import com.mt.sensablecare.callback.PatientCardProvider;
import com.mt.sensablecare.feedback.LocalPushNotifier;
import com.mt.sensablecare.listener.WsBundleListener;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.AlertRecord;
import com.mt.sensablecare.model.AlertSettings;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.BoxStatusReport;
import com.mt.sensablecare.model.HeatmapColors;
import com.mt.sensablecare.model.PadAlert;
import com.mt.sensablecare.model.PadColorMap;
import com.mt.sensablecare.model.PadInfo;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.pad.response.PadListResp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BedManager implements WsBundleListener {

	private Context context;
	private HttpRequestShooter apiClient;
	private String stationId;
	private String authHeader;
	private String accountId;
	private AlertPlayer alertPlayer;
	private PreferenceStore preferences;

	/**
	 * Box id to bed number; every lookup by bed goes through findKeyByValue, a linear scan.
	 */
	private HashMap<String, String> boxIdBedNoPairings;
	/**
	 * Persisted in PreferenceStore under the key accountId + "_" + stationId.
	 */
	private ArrayList<String> selectedBedNos;
	/**
	 * Pad snapshots keyed by box id; the hourly refresh replaces the whole map from the Timer
	 * thread.
	 */
	private HashMap<String, PadInfo> bedSnapshots;
	private HashMap<String, AlertSettings> alertSettingsMap;
	/**
	 * Alert records keyed by box id from the latest bundle; null until the first bundle arrives.
	 */
	private HashMap<String, AlertRecord> alertStates;
	/**
	 * Heat-map colours keyed by box id, merged across updates.
	 */
	private HashMap<String, HeatmapColors> colorsByPad;
	private Timer refreshTimer;

	public PatientCardProvider patientCardProvider;
	public NotificationProvider notificationProvider;

	public BedManager(Context context, HttpRequestShooter apiClient, String authHeader, String accountId, String stationId,
					  HashMap<String, String> boxIdBedNoPairings, HashMap<String, AlertSettings> alertSettingsBuffer,
					  HashMap<String, PadInfo> bedSnapshots, AlertPlayer alertPlayer) {
		this.context = context;
		this.apiClient = apiClient;
		this.accountId = accountId;
		this.stationId = stationId;
		this.authHeader = authHeader;
		this.boxIdBedNoPairings = boxIdBedNoPairings;
		this.alertSettingsMap = alertSettingsBuffer;
		this.bedSnapshots = bedSnapshots;
		preferences = new PreferenceStore(context);
		// Restores the selection that setSelectedBedNos saved under the same key.
		selectedBedNos = preferences.getStringList(accountId + "_" + stationId);
		this.alertPlayer = alertPlayer;
		// Throttled, so patient-window refreshes that come within 500 ms of the last one are
		// dropped.
		patientCardProvider = new PatientCardProviderImpl(true);
		notificationProvider = new NotificationProviderImpl();
		// The timer starts here, so stop() must be called to cancel it.
		startHourlyRefresh();

		XLog.i(EventJsonBuilder.create()
				.addString("description", "BedManager init")
				.addString("accountId", accountId)
				.addString("scStationId", stationId)
				.addObject("boxIdBedNoPairings", boxIdBedNoPairings)
				.addObject("alertSettingsBuffer", alertSettingsMap)
				.addList("selectedBedNos", selectedBedNos)
				.toJsonString());
	}

	public void stop() {
		stopHourlyRefresh();
	}

	private void startHourlyRefresh() {
		Log.d("sensableCare", "startRefreshPadInfoHourly");
		refreshTimer = new Timer();
		TimerTask task = createRefreshTask();
		long oneHour = TimeUnit.HOURS.toMillis(1);

		// The first run falls on the next full hour, and later runs follow every hour. For
		// example, at 10:17:30 the first run comes at 11:00:00, after 42.5 minutes.
		refreshTimer.scheduleAtFixedRate(task, millisUntilNextHour(), oneHour);
	}

	private TimerTask createRefreshTask() {
		return new TimerTask() {
			@Override
			public void run() {
				refreshPadInfo();
			}
		};
	}

	private long millisUntilNextHour() {
		Calendar calendar = Calendar.getInstance();
		// Adding an hour before zeroing the smaller fields gives the next hour boundary, not the
		// current one.
		calendar.add(Calendar.HOUR, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return (calendar.getTimeInMillis() - new Date().getTime());
	}

	/**
	 * Runs on a Timer thread with a blocking call. When the response is not accepted, or an
	 * exception is thrown, the previous snapshots stay in place.
	 */
	private void refreshPadInfo() {
		try {
			PadListResp resp = apiClient.shortTimeoutApi.findBoxesBySCStationId(stationId).execute().body();
			if (resp.isAccepted()) {
				setBedSnapshots(resp.getPadStateMap());
				Log.d("sensableCare", "updatePadInoWithRemoteData success");
			} else {
				Log.d("sensableCare", "updatePadInoWithRemoteData failed");
			}
		} catch (Exception e) {
			Log.d("sensableCare", "updatePadInoWithRemoteData throw exception " + e.toString());
			e.printStackTrace();
		}
	}

	private void stopHourlyRefresh() {
		Log.d("sensableCare", "stopRefreshPadInfoHourly");
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/**
	 * A bed is inactive when it has no paired box, no record, or a record with an empty id.
	 */
	public boolean isBedInactive(String bedNo) {
		String boxId = findKeyByValue(boxIdBedNoPairings, bedNo);
		AlertRecord state = boxId == null ? null : alertStates.get(boxId);
		return state == null || TextUtils.isEmpty(state.id);
	}

	/**
	 * Synchronized with onMonitorBundle, which calls it to store the trimmed selection.
	 */
	public synchronized void setSelectedBedNos(ArrayList<String> bedNos) {
		this.selectedBedNos = bedNos;
		preferences.putStringList(accountId + "_" + stationId, bedNos);
		Log.d("JJJJJ", "BedManger  updateSelectedBedNos() --- key=" + accountId + "_" + stationId + " selectedbedNos="+bedNos );
	}

	public ArrayList<String> getSelectedBedNos() {
		// Never returns null, so callers can iterate the result directly.
		if (selectedBedNos == null) return new ArrayList<>();
		return selectedBedNos;
	}

	public void setBedSnapshots(HashMap<String, PadInfo> snapshots) {
		bedSnapshots = snapshots;
	}

	@Override
	public synchronized void onMonitorBundle(BoxStatusReport bundle) {
		// A bundle without per-box states is ignored completely; no field changes.
		if (bundle.statesByBed == null) return;

		Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ---- Start");

		// Created lazily so that the copies below and the comparisons later have a map to work
		// from.
		if (boxIdBedNoPairings == null) boxIdBedNoPairings = new HashMap<>();
		if (alertSettingsMap == null) alertSettingsMap = new HashMap<>();
		if (alertStates == null) alertStates = new HashMap<>();

		ArrayList<String> checkedOutNos = new ArrayList<>();
		// The new state is built in copies so that logSelectionChanges and checkAlertChanges can
		// compare them with the current fields before the swap.
		HashMap<String, String> newBoxIdBedNoPairings = new HashMap<>(boxIdBedNoPairings);
		// Incoming pairings override existing ones with the same box id, and boxes that are absent
		// from the bundle keep their old pairing.
		if (bundle.bedNoByBox != null) newBoxIdBedNoPairings.putAll(bundle.bedNoByBox);
		HashMap<String, AlertSettings> newAlertSettingsBuffer = new HashMap<>(alertSettingsMap);
		if (bundle.settingsByBed!= null) newAlertSettingsBuffer.putAll(bundle.settingsByBed);

		ArrayList<String> newSelectedBedNos;
		if ( this.selectedBedNos == null )
			Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  this.selectedbedNos=    NULL !!!!!  " );
		else
			Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  this.selectedbedNos.size()=" + this.selectedBedNos.size() );

		if (this.selectedBedNos == null)
			newSelectedBedNos = new ArrayList<String>();
		else {
			newSelectedBedNos = new ArrayList<String>(this.selectedBedNos);
		}
		// The loop below walks backwards, so remove(i) shifts only entries that have already been
		// visited.
		int newSelectedBedNosSize = newSelectedBedNos.size();
		Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  newSelectedBedNosSize=" + newSelectedBedNosSize);
		Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  newBoxIdBedNoPairings=" + newBoxIdBedNoPairings);

		// A selected bed counts as checked out when it has no paired box, or its record is present but has no id
		for (int i = newSelectedBedNosSize-1; i>=0; i--) {
			String boxId = findKeyByValue(newBoxIdBedNoPairings, newSelectedBedNos.get(i));
			// A box that has no record in this bundle does not check the bed out; only a record
			// that is present with an empty id does. For example, with pairings {B1: "12"}, states
			// {B1: record with id ""} checks out bed "12", while {} keeps it.
			boolean inactive = boxId == null || (bundle.statesByBed.get(boxId) != null && TextUtils.isEmpty(bundle.statesByBed.get(boxId).id));
			if (inactive) {
				Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  DBG --- 1A");
				checkedOutNos.add(newSelectedBedNos.remove(i));
				Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ----  DBG --- 1A-- END");
			}
		}

		// Both checks must run before the assignments below, because they read the old values from
		// the fields.
		logSelectionChanges(newSelectedBedNos, newBoxIdBedNoPairings, newAlertSettingsBuffer);
		checkAlertChanges(bundle.statesByBed, newSelectedBedNos, newAlertSettingsBuffer, newBoxIdBedNoPairings);

		alertStates = bundle.statesByBed;
		boxIdBedNoPairings = newBoxIdBedNoPairings;
		alertSettingsMap = newAlertSettingsBuffer;
		setSelectedBedNos(newSelectedBedNos);

		// The broadcast is sent only when at least one selected bed was removed.
		if (!checkedOutNos.isEmpty()) broadcastCheckedOut(checkedOutNos);

		patientCardProvider.refreshPatientWindow();
		notificationProvider.refreshNotifications();
		
		Log.d("JJJJJ", " onEventMonitorWsBundleRecv() ---- FINAL ------ ");
	}

	private void logSelectionChanges(ArrayList<String> newSelectedBedNos,
		HashMap<String, String> newBoxIdBedNoPairings,
		HashMap<String, AlertSettings> newAlertSettingsBuffer) {
		// Compares the selections as sets, so a change of order alone does not trigger any
		// logging.
		boolean selectedBedNoChanged = !containsSameItems(newSelectedBedNos, getSelectedBedNos());
		boolean boxIdBedNoPairingsChanged = !newBoxIdBedNoPairings.equals(this.boxIdBedNoPairings);
		boolean alertSettingsChanged = !newAlertSettingsBuffer.equals(this.alertSettingsMap);
		boolean changed = selectedBedNoChanged || boxIdBedNoPairingsChanged || alertSettingsChanged;
		if (!changed) return;

		if (!newSelectedBedNos.equals(this.selectedBedNos)) {
			XLog.i(EventJsonBuilder.create()
					.addString("description", "Receives eventMonitorWsBundle and cause selected bed no list changed (patient check out))")
					.addList("selectedBedNos", this.selectedBedNos)
					.addList("newSelectedBedNos", newSelectedBedNos)
					.toJsonString());
		}
		if (!newBoxIdBedNoPairings.equals(this.boxIdBedNoPairings)) {
			XLog.i(EventJsonBuilder.create()
					.addString("description", "Receives eventMonitorWsBundle and cause boxId and bedNo pairing changed")
					.addObject("boxIdBedNoPairings", this.boxIdBedNoPairings)
					.addObject("newBoxIdBedNoPairings", newBoxIdBedNoPairings)
					.toJsonString());
		}
		if (!newAlertSettingsBuffer.equals(this.alertSettingsMap)) {
			XLog.i(EventJsonBuilder.create()
					.addString("description", "Receives eventMonitorWsBundle and cause alertSettings changed")
					.addObject("alertSettingsBuffer", this.alertSettingsMap)
					.addObject("newAlertSettingsBuffer", newAlertSettingsBuffer)
					.toJsonString());
		}
	}

	/**
	 * Order and duplicates are ignored: [A, B, A] and [B, A] compare equal.
	 */
	public static <T> boolean containsSameItems(List<T> l1, List<T> l2) {
		return new HashSet<T>(l1).equals(new HashSet<T>(l2));
	}

	/**
	 * Sends the bed numbers removed from the selection as a list extra named
	 * checked_out_bed_numbers.
	 */
	private void broadcastCheckedOut(ArrayList<String> checkedOutNos) {
		Intent intent = new Intent();
		intent.setAction("mt25_selected_bed_checked_out_action");
		intent.putExtra("checked_out_bed_numbers", checkedOutNos);
		context.sendBroadcast(intent);
	}

	private void checkAlertChanges(HashMap<String, AlertRecord> alerts,
								   ArrayList<String> bedNos,
								   HashMap<String, AlertSettings> alertSettingsMap,
								   HashMap<String, String> boxIdBedNoPairings) {
		String msg = "description:'Receive eventMonitorWsBundle and they are in selectedBedNos'. changed_list:[";
		boolean needFourRefreshes = false;
		boolean triggerLog = false;
		for (String bedNo : bedNos) {
			// The bed's box is resolved under both the old and the new pairings, so a bed that
			// moves to another box is compared across the two boxes.
			String oldBoxId = findKeyByValue(this.boxIdBedNoPairings, bedNo);
			String newBoxId = findKeyByValue(boxIdBedNoPairings, bedNo);
			AlertRecord oldAlertRecord = this.alertStates.get(oldBoxId);
			AlertSettings oldAlertSettings = alertSettingsMap.get(oldBoxId);
			AlertRecord newAlertRecord = alerts.get(newBoxId);
			AlertSettings newAlertSettings = alertSettingsMap.get(newBoxId);
			// Missing data on either side counts as Normal. A newly paired bed in alert therefore
			// plays a sound, and a return to Normal also counts as a change.
			boolean oldAlertsEmpty = oldBoxId == null || oldAlertRecord == null || oldAlertSettings == null || oldAlertRecord.state == null;
			boolean newAlertsEmpty = newAlertRecord == null || newAlertSettings == null || newAlertRecord.state == null;
			// The state that is compared is the raw state after applySettings with the bed's
			// settings, not the raw state itself.
			AlertState oldAlert = oldAlertsEmpty ? AlertState.Normal : oldAlertRecord.state.applySettings(oldAlertSettings);
			AlertState newAlert = newAlertsEmpty ? AlertState.Normal : newAlertRecord.state.applySettings(newAlertSettings);

			if (newAlert != oldAlert) {
				// Any bed recovering from a sensor fault asks for the extra refreshes.
				needFourRefreshes |= oldAlert.isSensorFault() && !newAlert.isSensorFault();

				msg += "{bedNo:" + bedNo + ", alert:" + oldAlert + ", newAlert:" + newAlert + "}, ";

				alertPlayer.playAlert(newAlert);

				// OutOfBed is stamped with the record's end time and every other state with its
				// start time; with no new record the time is null.
				Date alertTime = newAlertRecord == null ? null : (newAlert == AlertState.OutOfBed) ? newAlertRecord.endTime : newAlertRecord.startTime;
				LocalPushNotifier.getInstance().notifyAlert(bedNo, newAlert, alertTime);
				triggerLog = true;
			}
		}

		// Only one burst is scheduled, however many beds recovered in this bundle.
		if (needFourRefreshes) {
			scheduleFourRefreshes();
		}

		if (triggerLog) {
			msg += "]";
			XLog.i(msg);
		}
	}

	private void scheduleFourRefreshes() {
		Log.d("sensableCare", "updatePadInfoFromRemoteFourTimes ");
		Timer timer = new Timer();
		long fourSec = TimeUnit.SECONDS.toMillis(4);
		// Runs for i = 1 to 4, so refreshes come at 4, 8, 12 and 16 seconds on a new Timer
		// separate from the hourly one.
		for (int i = 1; i < 5; i++) {
			timer.schedule(createRefreshTask(), i * fourSec);
		}
	}
	
    /**
     * Returns the first key whose value equals the given value, in HashMap iteration order; the
     * value must be non-null. If two boxes map to the same bed, which of them is returned is
     * unspecified.
     */
    private String findKeyByValue(HashMap<String, String> map, String value) {
    	if(map == null) return null;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if(value.equals(entry.getValue())) return entry.getKey();
		}
		
		return null;
    }

	@Override
	public void onPadColorsUpdate(PadColorMap colorMap) {
		// The first update adopts the incoming map itself, and later updates overwrite entries
		// with the same box id.
		if (colorsByPad == null) {
			colorsByPad = colorMap.colorsByPad;
		} else {
			colorsByPad.putAll(colorMap.colorsByPad);
		}
		patientCardProvider.refreshPatientWindow();
	}

	private class NotificationProviderImpl implements NotificationProvider {
		@Override
		public void refreshNotifications() {
			Intent intent = new Intent();
			intent.setAction("mt25_refreshNotificationList");
			context.sendBroadcast(intent);
		}

		@Override
		public ArrayList<PatientEventData> buildNotifications() {
			ArrayList<PatientEventData> eventList = new ArrayList<>();
			// If any shared state is missing, for example before the first bundle, the list is
			// empty.
			if (selectedBedNos == null) return eventList;
			if (boxIdBedNoPairings == null) return eventList;
			if (alertSettingsMap == null) return eventList;
			if (alertStates == null) return eventList;

			for (String bedNo : selectedBedNos) {
				String key = findKeyByValue(boxIdBedNoPairings, bedNo);
				if (key == null) continue;
				AlertRecord alertRecord = alertStates.get(key);
				if (alertRecord == null || TextUtils.isEmpty(alertRecord.id)) continue;

				AlertSettings alertSettings = alertSettingsMap.get(key);
				// Falls back to default settings, so an alert still appears before its settings
				// arrive.
				if (alertSettings == null) {
					Log.w("sensableCare", "Notification List :WebSocket received while alert settings not exist");
					alertSettings = new AlertSettings();
				}
				AlertState alertState = alertRecord.state.applySettings(alertSettings);
				Date date = (alertState == AlertState.OutOfBed) ? alertRecord.endTime : alertRecord.startTime;
				PatientEventData eventData = PatientEventData.create(context, bedNo, alertState, alertRecord.alerts, date);
				// PatientEventData.create can return null, and such entries are left out.
				if (eventData != null) eventList.add(eventData);
			}

			// Newest first, by the date that was chosen above.
			Collections.sort(eventList, new Comparator<PatientEventData>() {
				@Override
				public int compare(PatientEventData a, PatientEventData b) {
					if( a.date.getTime() > b.date.getTime() )
						return -1;
					else if( a.date.getTime() == b.date.getTime() )
						return 0;
					else
						return 1;
				}
			});
			return eventList;
		}
	}

	/**
	 * Posts refresh broadcasts for the patient window and builds one card per active selected bed
	 * from the shared fields.
	 */
	private class PatientCardProviderImpl implements PatientCardProvider {
		private boolean throttleEnabled;
		private Date lastRefreshTime;

		public PatientCardProviderImpl(boolean throttleEnabled) {
			this.throttleEnabled = throttleEnabled;
		}

		@Override
		public void refreshPatientWindow() {
			Date currentTime = new Date();
			if (throttleEnabled && lastRefreshTime != null) {
				// For example, after a refresh at t=1000 ms, a call at 1300 ms is dropped (300 <
				// 500) and a call at 1600 ms goes through; dropped calls are not retried.
				if (currentTime.getTime() - lastRefreshTime.getTime() < 500) return;
			}
			lastRefreshTime = currentTime;
			Intent intent = new Intent();
			intent.setAction("mt25_refreshPatientWindow");
			context.sendBroadcast(intent);
		}

		@Override
		public ArrayList<PatientWindowItemData> buildPatientCards() {
			// Until every shared map exists, each selected bed gets a placeholder card, so the
			// window still lists the selection.
			if (selectedBedNos == null) return placeholderCards();
			if (boxIdBedNoPairings == null) return placeholderCards();
			if (alertSettingsMap == null) return placeholderCards();
			if (alertStates == null) return placeholderCards();

			ArrayList<PatientWindowItemData> cardList = new ArrayList<>();
			for (final String bedNo : selectedBedNos) {
				String key = findKeyByValue(boxIdBedNoPairings, bedNo);
				if (key == null) continue;
				AlertRecord alertRecord = alertStates.get(key);
				if (alertRecord == null || TextUtils.isEmpty(alertRecord.id)) continue;

				AlertSettings alertSettings = alertSettingsMap.get(key);
				if (alertSettings == null) alertSettings = new AlertSettings();
				HeatmapColors colors = colorsByPad == null ? null : colorsByPad.get(key);
				AlertState alertState = alertRecord.state.applySettings(alertSettings);
				PadInfo snapshot = bedSnapshots == null ? null : bedSnapshots.get(key);
				// While the state is a sensor fault, no live alert is taken from the snapshot.
				PadAlert liveAlert = alertState.isSensorFault() ? null : PadAlert.fromPadState(snapshot);

				ArrayList<PadAlert> padAlerts = new ArrayList<>();
				// The live alert, when there is one, comes before the recorded alerts.
				if (liveAlert != null) padAlerts.add(liveAlert);
				if (alertRecord.alerts != null) padAlerts.addAll(alertRecord.alerts);

				PatientWindowItemData cardData = new PatientWindowItemData(
						context, key, alertRecord.id, bedNo, alertState,
						padAlerts, alertRecord.endTime, colors, snapshot);
				cardList.add(cardData);
			}

			// Sorted by bed number as strings, so "10" comes before "9".
			Collections.sort(cardList, new Comparator<PatientWindowItemData>() {
				@Override
				public int compare(PatientWindowItemData a, PatientWindowItemData b) {
					return a.bedNo.compareTo(b.bedNo);
				}
			});
			return cardList;
		}

		private ArrayList<PatientWindowItemData> placeholderCards() {
			ArrayList<PatientWindowItemData> cards = new ArrayList<>();
			if (selectedBedNos == null) return cards;
			for (String bedNo : selectedBedNos) cards.add(new PatientWindowItemData(bedNo));
			return cards;
		}
	}
}
