/*
 * Runs a location-triggered audio tour: onCreate starts GPS updates, builds the hotspot circles,
 * then adds one proximity alert per hotspot whose broadcast carries that hotspot's list index as
 * the "event" extra. HotspotEntry, registered in onResume, receives these broadcasts and picks a
 * clip from that index. onDestroy unregisters the receiver, stops the updates and removes each
 * alert. createPositions must run before registerIntents and onDestroy, since both loop over
 * HotspotList.
 */
package com.lanlerio.trinitytalks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class WhenTrinityTalksActivity extends Activity {

	/**
	 * The same action is used for the receiver's filter and for every alert intent, and
	 * HotspotEntry only acts on broadcasts with this exact action.
	 */
	private static final String HOTSPOT_ALERT_INTENT = "com.lanlerio.trinitytalks";

	private LocationManager locationManager;

	private PendingIntent pendingIntent;

	private boolean isReceiverRegistered = false;

	private HotspotEntry receiver = new HotspotEntry();

	private IntentFilter filter = new IntentFilter(HOTSPOT_ALERT_INTENT);

	/**
	 * Order matters: a hotspot's index becomes its event string, so index 11 (the Front Square
	 * linear node) sends "11", which HotspotEntry treats as the linear activation node.
	 */
	private ArrayList<Hotspot> HotspotList;

	private MyLocationListener locationListener = new MyLocationListener();

	private static final NumberFormat toEightDecimalPlaces = new DecimalFormat("##.########");

	// differences to refresh the positions
	private static final long TIME_BETWEEN_UPDATES = 10000;
	/**
	 * With the interval above, GPS updates are requested at most every 10000 ms (10 s) and 5
	 * metres of movement.
	 */
	private static final long DISTANCE_BETWEEN_UPDATES = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Get location updates.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				TIME_BETWEEN_UPDATES, DISTANCE_BETWEEN_UPDATES,
				locationListener);

		createPositions();
		registerIntents();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The flag is only ever set to true, so the receiver is registered at most once however
		// often the activity resumes.
		if (!isReceiverRegistered) {

			// HotspotEntry keeps its tour state in static fields, so a fresh instance still shares
			// earlier progress.
			receiver = new HotspotEntry();
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		locationManager.removeUpdates(locationListener);
		// Each alert's PendingIntent matches one made with its request code and action.
		for (int i=0;i<HotspotList.size();i++) {
			locationManager.removeProximityAlert(PendingIntent.getBroadcast(getApplicationContext(),
					i, new Intent(HOTSPOT_ALERT_INTENT), 0));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void createPositions() {

		// Each entry is latitude and longitude in degrees plus a radius in metres, which
		// addProximityAlert uses as the trigger circle.
		HotspotList = new ArrayList<Hotspot>();

		HotspotList.add(new Hotspot(53.343846, -6.255899, 13f));//The Pomodoro
		HotspotList.add(new Hotspot(53.3444, -6.257482, 13f));//Campanile
		HotspotList.add(new Hotspot(53.343554, -6.253416, 13f));//Cricket Path
		
		HotspotList.add(new Hotspot(53.344339, -6.255921, 13f));//New Square
		HotspotList.add(new Hotspot(53.343818, -6.256811, 10f));//Book of Kells
		HotspotList.add(new Hotspot(53.344915, -6.257788, 13f));//Graveyard
		HotspotList.add(new Hotspot(53.343511, -6.257389, 14f));//Fellows Square Arts Block
		HotspotList.add(new Hotspot(53.344688, -6.255926, 13f));//Printing House
		HotspotList.add(new Hotspot(53.344756, -6.255354, 13f));//Trinity Cat's Path
		HotspotList.add(new Hotspot(53.343798, -6.254778, 10f));//Rose Garden
		
		HotspotList.add(new Hotspot(53.344147, -6.252391, 13f));//Walking
		HotspotList.add(new Hotspot(53.344441, -6.258506, 16f));//Front Square - Linear Activation Node
		HotspotList.add(new Hotspot(53.344425, -6.258001, 13f));//Front Square
		HotspotList.add(new Hotspot(53.343125, -6.255653, 13f));//Trees
		HotspotList.add(new Hotspot(53.344353, -6.25399, 13f));//Rugby Pitches
		HotspotList.add(new Hotspot(53.344547, -6.253531, 10f));//Health Alcove
		HotspotList.add(new Hotspot(53.343536, -6.252198, 13f));//Physics Lawn
		HotspotList.add(new Hotspot(53.342945, -6.252849, 13f));//Pav
		HotspotList.add(new Hotspot(53.344022, -6.255304, 13f));//Museum

	}

	private void registerIntents() {

		for (int i=0;i<HotspotList.size();i++) {
			Hotspot temp = HotspotList.get(i);
			// The index i serves as both the request code and, inside setProximityAlert, the event
			// extra.
			setProximityAlert(temp.getLatitude(), temp.getLongitude(), temp.getRadius(), (i+1), i);
		}

	}

	private void setProximityAlert(double latitude, double longitude,
			float radius, long eventID, int pendingIntentRequestCode) {

		// Never expires
		long expiration = -1;

		Intent intent = new Intent(HOTSPOT_ALERT_INTENT);

		Bundle extras = new Bundle();
		extras.putString("event", Integer.toString(pendingIntentRequestCode));
		intent.putExtras(extras);

		// A distinct request code per hotspot keeps the PendingIntents apart; FLAG_CANCEL_CURRENT
		// replaces any earlier one with the same code so its extras are current.
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				pendingIntentRequestCode, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// An expiration of -1 keeps the alert active until onDestroy removes it.
		locationManager.addProximityAlert(latitude, longitude, radius,
				expiration, pendingIntent);
	}

	/**
	 * Registered for GPS updates in onCreate; the fixes these updates produce are what
	 * HotspotEntry reads back through getLastKnownLocation for its accuracy check.
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location current_loc) {
			 
			Location new_loc = new Location("POINT_LOCATION");
			new_loc.setLatitude(HotspotList.get(0).getLatitude());
			new_loc.setLongitude(HotspotList.get(0).getLongitude());
			 

		}

		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		@Override
		public void onProviderDisabled(String provier) {
		}

		@Override
		public void onProviderEnabled(String provier) {
			 
		}

	}

}
