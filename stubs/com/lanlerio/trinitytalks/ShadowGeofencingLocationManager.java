/*
 * Stand-in for the phone's geofencing, not part of the app: a Robolectric shadow of
 * LocationManager that keeps the proximity alerts the app adds and, as simulated GPS fixes
 * enter or leave an alert's radius, sends its PendingIntent as Android does.
 */
package com.lanlerio.trinitytalks;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

@Implements(LocationManager.class)
public class ShadowGeofencingLocationManager extends ShadowLocationManager {

	private final ArrayList<ProximityAlert> alerts = new ArrayList<ProximityAlert>();

	@Implementation
	protected void addProximityAlert(double latitude, double longitude, float radius,
			long expiration, PendingIntent intent) {
		alerts.add(new ProximityAlert(latitude, longitude, radius, expiration, intent));
	}

	@Implementation
	protected void removeProximityAlert(PendingIntent intent) {
		alerts.removeIf(alert -> alert.intent.equals(intent));
	}

	@Override
	public void simulateLocation(Location location) {
		super.simulateLocation(location);
		for (ProximityAlert alert : new ArrayList<ProximityAlert>(alerts)) {
			if (alert.expiresAt >= 0 && SystemClock.elapsedRealtime() > alert.expiresAt) {
				alerts.remove(alert);
				continue;
			}
			// Nothing is sent until a fix crosses the radius, so a first fix outside is silent.
			boolean inside = location.distanceTo(alert.centre) <= alert.radius;
			if (inside != alert.inside) {
				alert.inside = inside;
				Intent entering = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside);
				try {
					alert.intent.send(RuntimeEnvironment.getApplication(), 0, entering);
				} catch (PendingIntent.CanceledException e) {
					alerts.remove(alert);
				}
			}
		}
	}

	private static class ProximityAlert {

		final Location centre = new Location("");

		final float radius;

		// -1 when the alert never expires
		final long expiresAt;

		final PendingIntent intent;

		boolean inside = false;

		ProximityAlert(double latitude, double longitude, float radius, long expiration,
				PendingIntent intent) {
			centre.setLatitude(latitude);
			centre.setLongitude(longitude);
			this.radius = radius;
			this.expiresAt = expiration == -1 ? -1 : SystemClock.elapsedRealtime() + expiration;
			this.intent = intent;
		}

	}

}
