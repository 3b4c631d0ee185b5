/*
 * Checks the activity's launch and teardown. On launch it shows its image, asks for GPS fixes
 * every 10 s or 5 m, adds a proximity alert for each hotspot whose intent carries the hotspot's
 * index as "event", and registers one receiver for the alert action. Destroying the activity
 * removes that receiver and the location request.
 */
package com.lanlerio.trinitytalks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhenTrinityTalksActivityTest {

	/**
	 * A PendingIntent lookup matches on action and request code but not on extras, so this bare
	 * intent finds each alert.
	 */
	private static final Intent ALERT = new Intent("com.lanlerio.trinitytalks");

	@Test
	public void launchAsksForFixesAndRegistersEveryHotspot() {
		ActivityController<WhenTrinityTalksActivity> controller = Robolectric
				.buildActivity(WhenTrinityTalksActivity.class).setup();
		WhenTrinityTalksActivity activity = controller.get();
		assertNotNull(activity.findViewById(R.id.imageView1));

		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		List<LocationRequest> requests = shadowOf(locationManager)
				.getLocationRequests(LocationManager.GPS_PROVIDER);
		assertEquals(1, requests.size());
		assertEquals(10000, requests.get(0).getIntervalMillis());
		assertEquals(5f, requests.get(0).getMinUpdateDistanceMeters(), 0f);

		// Runs one past the last index, so a null for request code 19 proves that exactly 19
		// alerts, 0 to 18, were added; FLAG_NO_CREATE makes the lookup return null rather than
		// create one.
		for (int i = 0; i <= 19; i++) {
			PendingIntent alert = PendingIntent.getBroadcast(activity.getApplicationContext(), i,
					ALERT, PendingIntent.FLAG_NO_CREATE);
			if (i == 19) {
				assertNull(alert);
			} else {
				assertEquals(Integer.toString(i),
						shadowOf(alert).getSavedIntent().getStringExtra("event"));
			}
		}

		ShadowApplication application = shadowOf(activity.getApplication());
		assertEquals(1, application.getReceiversForIntent(ALERT).size());
		controller.destroy();
		assertFalse(application.hasReceiverForIntent(ALERT));
		assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER)
				.size());
	}

}
