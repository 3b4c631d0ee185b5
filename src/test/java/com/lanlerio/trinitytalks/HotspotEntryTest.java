/*
 * Walks the activity through simulated GPS fixes and checks which clip and toast each hotspot
 * entry starts, given HotspotEntry's story state: introduction, a countdown of voice-overs, the
 * linear activation and the ending. Because those fields are static and outlive each test, every
 * test writes them by reflection before launching. walkTo sends a fix through the LocationManager
 * the activity registered its alerts on. An alert fires only when a fix crosses into its radius,
 * and its broadcast has run by the time the assertions read the toast, the player and the
 * counters.
 */
package com.lanlerio.trinitytalks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The story through the activity, its proximity alerts and GPS fixes. HotspotEntry keeps its
 * state in static fields that outlive each test, so every test first sets where its job begins.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotEntryTest {

	// latitude, longitude of the hotspots walked to, by their list index
	private static final double[][] HOTSPOTS = new double[19][];
	static {
		// Only the rows the tests walk to are filled; walkTo with any other index throws
		// NullPointerException on the null row.
		HOTSPOTS[0] = new double[] { 53.343846, -6.255899 };//The Pomodoro
		HOTSPOTS[1] = new double[] { 53.3444, -6.257482 };//Campanile
		HOTSPOTS[2] = new double[] { 53.343554, -6.253416 };//Cricket Path
		HOTSPOTS[11] = new double[] { 53.344441, -6.258506 };//Front Square - Linear Activation Node
	}

	private LocationManager locationManager;

	/**
	 * Sets HotspotEntry's story state, with no clip playing, and launches the activity.
	 */
	private void startAt(boolean introductionPlayed, int nodesLeftBeforeEnding,
			boolean linearNodeTriggered, boolean endingBegun) throws Exception {
		// Cleared first, since an entry while a clip is marked playing starts nothing, as
		// entryWhileAClipPlaysStartsNothing shows.
		setState("isPlaying", false);
		setState("introductionPlayed", introductionPlayed);
		setState("nodesLeftBeforeEnding", nodesLeftBeforeEnding);
		setState("LinearNodeTriggered", linearNodeTriggered);
		setState("endingBegun", endingBegun);
		// Kept for walkTo, because fixes must reach the same LocationManager on which the activity
		// added its proximity alerts.
		locationManager = TourWalk.launch();
	}

	/**
	 * getDeclaredField with setAccessible reaches the private static fields, and the null receiver
	 * in set and get works only because they are static.
	 */
	private static Field field(String name) throws Exception {
		Field field = HotspotEntry.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void setState(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	private static Object state(String name) throws Exception {
		return field(name).get(null);
	}

	private void walkTo(int hotspot, float accuracy) {
		TourWalk.fix(locationManager, HOTSPOTS[hotspot][0], HOTSPOTS[hotspot][1], accuracy);
	}

	/**
	 * Checks that the last entry started a clip and showed the given toast.
	 */
	private static void assertPlays(String toast) throws Exception {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(((MediaPlayer) state("mediaPlayer")).isPlaying());
	}

	@Test
	public void firstEntryPlaysTheIntroduction() throws Exception {
		startAt(false, 8, false, false);
		walkTo(1, 5);
		assertPlays("INTRODUCTION");
	}

	@Test
	public void voiceOversPlayInTurnAndCountTowardTheEnding() throws Exception {
		startAt(true, 7, false, false);
		walkTo(1, 5);
		assertPlays("Campanile");
		// Running the looper for one clip length lets the clip complete and clears isPlaying;
		// without it the next entry would be ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TourWalk.CLIP_MILLIS));
		assertFalse((Boolean) state("isPlaying"));

		// 25.9 m is still accepted while 26 m in exitsAndInaccurateFixesPlayNothing plays nothing,
		// so the accuracy cutoff lies between the two.
		walkTo(2, 25.9f);
		assertPlays("Walking along the cricket path");
		// Each voice-over played takes one off the count: 7 - 2 = 5.
		assertEquals(5, state("nodesLeftBeforeEnding"));
	}

	@Test
	public void sevenVoiceOversLeadToTheLinearActivation() throws Exception {
		startAt(true, 0, false, false);
		walkTo(2, 5);
		assertPlays("GO TO THE FRONT GATE!");
	}

	@Test
	public void activationLeadsToTheFrontSquareNode() throws Exception {
		startAt(true, -1, true, false);
		walkTo(11, 5);
		assertPlays("Linear Activation Node");
	}

	@Test
	public void thePomodoroPlaysTheEnding() throws Exception {
		startAt(true, -2, true, true);
		walkTo(0, 5);
		assertPlays("ENDING!");
	}

	@Test
	public void exitsAndInaccurateFixesPlayNothing() throws Exception {
		startAt(true, 7, false, false);
		MediaPlayer idle = (MediaPlayer) state("mediaPlayer");
		// Enters the radius with an accuracy that is rejected; the next fix leaves it, and its log
		// line is the second of the two.
		walkTo(1, 26);
		TourWalk.fix(locationManager, 53.3450, -6.2600, 5);
		assertEquals(0, ShadowToast.shownToastCount());
		assertSame(idle, state("mediaPlayer"));
		assertEquals(2, ShadowLog.getLogsForTag("HotspotEntry").size());
		assertEquals("exiting", ShadowLog.getLogsForTag("HotspotEntry").get(1).msg);
	}

	@Test
	public void entryWhileAClipPlaysStartsNothing() throws Exception {
		startAt(true, 7, false, false);
		walkTo(1, 5);
		MediaPlayer playing = (MediaPlayer) state("mediaPlayer");
		walkTo(2, 5);
		assertSame(playing, state("mediaPlayer"));
		// Only the first entry counted: 7 - 1 = 6.
		assertEquals(6, state("nodesLeftBeforeEnding"));
	}

	@Test
	public void aClipThatFailsToLoadLeavesTheNextToPlay() throws Exception {
		startAt(true, 7, false, false);
		// A null media info makes the clip fail to load, and the test then checks it left
		// isPlaying clear and did not count.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		walkTo(1, 5);
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(TourWalk.CLIP_MILLIS, 0));
		walkTo(2, 5);
		assertPlays("Walking along the cricket path");
		// Only the successful clip counted, so 7 - 1 = 6.
		assertEquals(6, state("nodesLeftBeforeEnding"));
	}

	@Test
	public void silentHotspots() throws Exception {
		// Index 11 has no voice-over before the activation.
		startAt(true, 7, false, false);
		MediaPlayer idle = (MediaPlayer) state("mediaPlayer");
		walkTo(11, 5);
		assertSame(idle, state("mediaPlayer"));

		// Once the ending has begun, only The Pomodoro plays.
		setState("LinearNodeTriggered", true);
		// Written without relaunching, since the fields are read on each entry; the walk to index
		// 1 leaves index 11's radius and enters index 1's.
		setState("endingBegun", true);
		walkTo(1, 5);
		assertSame(idle, state("mediaPlayer"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

}
