/*
 * Robolectric tests that build the AldeLix activity and check its page, ads, analytics, rating
 * prompt, sounds and exit dialog. They reach the page's bridge through the object that the WebView
 * registered as "androidInterface" and read the shadow log that the stub libraries write to. They
 * move the main looper's clock forward so that posted work and one-second sounds can finish. The
 * "apprater" preferences persist between launches within a test, which the rating tests rely on.
 */
package com.AldeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AldeLixTest {

	/**
	 * The host's part: every sound lasts a second. MediaPlayer.create prepares a player at once;
	 * a later prepareAsync, which a device refuses in that state, never completes here.
	 */
	@Before
	public void knowTheSounds() {
		// The provider ignores its source, so every player the app creates gets the same timing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
	}

	/**
	 * Each call builds and resumes a new activity, so repeated calls within a test count as
	 * separate launches for the rating prompt.
	 */
	static AldeLix launch() {
		return Robolectric.buildActivity(AldeLix.class).setup().get();
	}

	static Manipulador pageInterface(AldeLix app) {
		// This cast fails if the object registered under that name is not a Manipulador.
		return (Manipulador) shadowOf(app.webview).getJavascriptInterface("androidInterface");
	}

	static boolean logged(String tag, String message) {
		// Only a prefix has to match, so "onStartSession" matches a log such as "onStartSession "
		// followed by the key.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling for zero seconds runs the tasks that are already due, such as dismissing the
		// dialog, before the caller asserts anything.
		idle(0);
	}

	static void idle(long seconds) {
		// Advances the main looper's clock and runs every task due by then; for example, two
		// seconds lets a one-second sound finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchShowsTheGamePageFullScreenWithItsAds() {
		AldeLix app = launch();
		assertEquals("file:///android_asset/trivialmu.htm", shadowOf(app.webview).getLastLoadedUrl());
		assertNotNull(pageInterface(app));
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		// The interstitial reports its ad from a posted task, so the "show" log can only appear
		// after the looper has run.
		idle(1);
		assertTrue(logged("AdView", "loadAd"));
		assertTrue(logged("InterstitialAd", "show"));
	}

	@Test
	public void analyticsSessionEndsWhenTheActivityStops() {
		ActivityController<AldeLix> controller = Robolectric.buildActivity(AldeLix.class).setup();
		assertTrue(logged("FlurryAgent", "onStartSession"));
		assertFalse(logged("FlurryAgent", "onEndSession"));
		controller.pause().stop();
		assertTrue(logged("FlurryAgent", "onEndSession"));
	}

	/** Moves the day of the first launch three days back. */
	static void letTheDaysPass() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// The default of 0 is never used, because callers have already launched once. A stored
		// time T becomes T minus 259,200,000 ms, which satisfies the three-day condition.
		long firstLaunch = rater.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis();
		rater.edit().putLong("date_firstlaunch", firstLaunch).commit();
	}

	static AlertDialog ratingPrompt() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	@Test
	public void ratingPromptWaitsForTheDaysThenLaterAsksAgainAndNoStopsIt() {
		for (int i = 0; i < 5; i++) launch();
		// The count has reached 5, but the three days have not passed, so no dialog has been
		// created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		letTheDaysPass();
		launch();
		AlertDialog prompt = ratingPrompt();
		// The later button has no listener, so it only closes the dialog and leaves the flag
		// unset; the next launch therefore asks again.
		click(prompt, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prompt.isShowing());
		launch();
		prompt = ratingPrompt();
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		launch();
		// The no button set the flag, so this launch returns early and the latest dialog is still
		// the same object.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ratingPromptWaitsForTheLaunchesThenRateOpensTheStorePage() {
		launch();
		letTheDaysPass();
		// After the first launch and these three, the count is 4, one short of five.
		for (int i = 0; i < 3; i++) launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		AlertDialog prompt = ratingPrompt();
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the package name, which is com.AldeLix here.
		assertEquals("market://details?id=com.AldeLix", store.getDataString());
		launch();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void answerSoundsPlayAgainOnASecondCall() {
		Manipulador sounds = pageInterface(launch());
		// The second round checks that a player whose sound has ended can be started again.
		for (int round = 0; round < 2; round++) {
			sounds.playSoundOk();
			sounds.playSoundWrong();
			assertTrue(sounds.playerOk.isPlaying() && sounds.playerWrong.isPlaying());
			idle(2);
			assertFalse(sounds.playerOk.isPlaying() || sounds.playerWrong.isPlaying());
		}
	}

	@Test
	public void themeLoopsUntilTurnedOff() {
		Manipulador sounds = pageInterface(launch());
		sounds.sonidoTemaOn();
		// This reference to the first player lets the test check that a second call releases it
		// and starts a new one.
		MediaPlayer first = sounds.playerTema1;
		sounds.sonidoTemaOn();
		idle(5);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Five seconds is well past the one-second sound, so a player that is still playing must
		// be looping.
		assertTrue(sounds.playerTema1.isPlaying());
		sounds.musicaFondoOff();
		assertFalse(sounds.playerTema1.isPlaying());
	}

	@Test
	public void gongStopsTheTheme() {
		Manipulador sounds = pageInterface(launch());
		sounds.sonidoTemaOn();
		sounds.sonidoGongOn();
		assertFalse(sounds.playerTema1.isPlaying());
		assertTrue(sounds.playerGong.isPlaying());
	}

	@Test
	public void backOrExitButtonAsksBeforeReleasingAndFinishing() {
		AldeLix app = launch();
		Manipulador sounds = pageInterface(app);
		// Either the back key or the page's exit call must show the same confirmation before
		// anything is released.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You want to exit?", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing() || app.isFinishing());

		sounds.exit();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
		// Confirming releases the players as well as finishing the activity.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.playerOk).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.playerTema1).getState());
	}

	@Test
	public void pageDefinesTheCallbacksAndCallsOnlyManipuladorMethods() throws Exception {
		String page = new String(launch().getAssets().open("trivialmu.htm").readAllBytes(), "UTF-8");
		for (String callback : new String[] {"setResumenPosicion", "setScoresFromServerDay",
				"setScoresFromServerMonth", "setScoresFromServer"}) {
			// The callback name is passed as the failure message, so a failing assertion names the
			// missing function.
			assertTrue(callback, page.contains("function " + callback + "(text)"));
		}
		// Matches each bridge call in the page; for example, "androidInterface.exit(" captures
		// "exit", which must be a public method of Manipulador.
		Matcher call = Pattern.compile("androidInterface\\.(\\w+)\\(").matcher(page);
		while (call.find()) {
			String name = call.group(1);
			assertTrue(name, Arrays.stream(Manipulador.class.getMethods()).anyMatch(m -> m.getName().equals(name)));
		}
	}
}
