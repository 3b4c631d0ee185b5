/*
 * The start, not a test: walks the tour in Robolectric, the host that stands in for the phone.
 *
 *     mvn -q test -Dtest=TourWalk -Droute=stubs/route.txt
 *
 * Each line of the route is latitude,longitude,accuracy,seconds: a GPS fix with that accuracy in
 * meters, then that many seconds of the main looper's clock, in which clips play and end. It
 * prints a line for each fix with the toast the app showed after it and HotspotEntry's log lines.
 */
package com.lanlerio.trinitytalks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TourWalk {

	// How long each clip plays in the host, which has no decoder to tell.
	static final int CLIP_MILLIS = 1000;

	/**
	 * Launches the activity as Android does and gives the host's player clips of CLIP_MILLIS.
	 */
	static LocationManager launch() {
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		return (LocationManager) Robolectric.buildActivity(WhenTrinityTalksActivity.class).setup()
				.get().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Simulates a GPS fix through the geofencing stand-in and runs the alerts it sends.
	 */
	static void fix(LocationManager locationManager, double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void walk() throws Exception {
		LocationManager locationManager = launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("route")))) {
			String[] field = line.trim().split("\\s*,\\s*");
			if (field.length < 4) {
				continue;
			}
			int toasts = ShadowToast.shownToastCount();
			ShadowLog.clear();
			fix(locationManager, Double.parseDouble(field[0]), Double.parseDouble(field[1]),
					Float.parseFloat(field[2]));
			shadowOf(Looper.getMainLooper()).idleFor(
					Duration.ofMillis((long) (Double.parseDouble(field[3]) * 1000)));

			StringBuilder said = new StringBuilder(field[0] + "," + field[1] + " acc " + field[2] + " ->");
			if (ShadowToast.shownToastCount() > toasts) {
				said.append(" ").append(ShadowToast.getTextOfLatestToast());
			}
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HotspotEntry")) {
				said.append(" [log ").append(item.msg).append("]");
			}
			System.out.println(said);
		}
	}

}
