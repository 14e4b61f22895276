/*
 * Tests TtsRatePrefs, the slider screen for speech rate or pitch, and how it drives the
 * text-to-speech engine. One test moves the slider, then saves, resets and cancels. It then starts
 * BackgroundReaderService to check that the saved rate reaches the engine. The other test answers
 * the dialog offering to install a speech engine. reset() clears statics left by earlier tests,
 * and the engine's settings are read from private TextToSpeech fields by reflection.
 */
package com.belrevex.utils;

import static com.belrevex.utils.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import com.belrevex.whoscalling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechSettingsTest {

	/**
	 * Reads the same default preferences the screen writes to.
	 */
	final SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app());

	@Before
	public void setUp() throws Exception {
		reset();
		ContactsStandIn.register();
	}

	private ActivityController<TtsRatePrefs> open(boolean rate) {
		Intent intent = new Intent(app(), TtsRatePrefs.class);
		// The setSpeechRate extra selects rate mode; without it the screen edits pitch.
		return Robolectric.buildActivity(TtsRatePrefs.class, rate ? intent.putExtra("setSpeechRate", "true") : intent).setup();
	}

	private Bundle engineParams() {
		return ReflectionHelpers.getField(tts(), "mParams");
	}

	@Test
	public void theSliderSetsRateOrPitchAndTheSavedRateReachesTheNextAnnouncement() {
		ActivityController<TtsRatePrefs> rate = open(true);
		SeekBar bar = rate.get().findViewById(R.id.seek_bar);
		// Each progress change speaks the sample sentence at the new setting.
		bar.setProgress(15);
		assertEquals("The quick brown fox jumps over the lazy dog", shadowOf(tts()).getLastSpokenText());
		// Progress 15 means 1.5 times normal speed, which the engine holds as 150.
		assertEquals(150, engineParams().getInt("rate"));
		rate.get().findViewById(R.id.ok).performClick();
		// OK saves the progress divided by ten: 15 becomes 1.5.
		assertEquals(1.5f, saved.getFloat("prefSpeechRate", 0), 0);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		rate.pause().destroy();

		ActivityController<TtsRatePrefs> pitch = open(false);
		bar = pitch.get().findViewById(R.id.seek_bar);
		bar.setProgress(5);
		assertEquals(50, engineParams().getInt("pitch"));
		pitch.get().findViewById(R.id.ok).performClick();
		assertEquals(0.5f, saved.getFloat("prefPitchRate", 0), 0);
		// Reset returns pitch to 1.0 and the slider to 10, its normal position.
		pitch.get().findViewById(R.id.reset).performClick();
		assertEquals(1.0f, saved.getFloat("prefPitchRate", 0), 0);
		assertEquals(10, bar.getProgress());
		pitch.get().findViewById(R.id.cancel).performClick();
		assertTrue(pitch.get().isFinishing());
		pitch.pause().destroy();

		// A later announcement reads prefSpeechRate and sets the engine from it, so 1.5 again
		// becomes 150.
		runStartedService(new Intent(app(), BackgroundReaderService.class).putExtra("number", "5551234"));
		assertEquals(150, engineParams().getInt("rate"));
	}

	@Test
	public void withoutTheRecommendedEngineTheUserIsAskedToInstallIt() {
		TtsRatePrefs screen = open(true).get();
		// Calling onInit directly signals that the engine is ready; with neither engine package
		// installed, this brings up the install question.
		shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		answer(question, DialogInterface.BUTTON_POSITIVE);
		// Yes opens the system screen for installing text-to-speech data.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(screen).getNextStartedActivity().getAction());

		answer(question, DialogInterface.BUTTON_NEGATIVE);
		// No, with no other engine installed, leaves the requested engine unset; once
		// com.svox.pico exists, No switches to it.
		assertNull(ReflectionHelpers.getField(tts(), "mRequestedEngine"));
		shadowOf(app().getPackageManager()).addPackage("com.svox.pico");
		answer(question, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("com.svox.pico", ReflectionHelpers.getField(tts(), "mRequestedEngine"));

		shadowOf(app().getPackageManager()).addPackage("com.google.android.tts");
		// With com.google.android.tts installed, initialisation selects it directly and shows no
		// new dialog, so the latest dialog is still the earlier one.
		shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("com.google.android.tts", ReflectionHelpers.getField(tts(), "mRequestedEngine"));
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Clicks a dialog button, then idles the main looper so posted work runs before the next
	 * check.
	 */
	private void answer(AlertDialog question, int button) {
		question.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
