package com.belrevex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * Test helper: what the device does around the announcing jobs, and a fresh start of the statics
 * that outlive one test in the same process.
 */
class Device {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void reset() {
		ReflectionHelpers.setStaticField(TtsEngine.class, "instance", null);
		CallStateReceiver.listener = null;
		CallStateReceiver.callActive = false;
		BackgroundReaderService.spokenNumber = null;
		BackgroundReaderService.spokenMessage = null;
		NotificationService.pendingSpeech = null;
		NotificationService.pendingToast = null;
	}

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app()).edit();
	}

	static TextToSpeech tts() {
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	static List<String> spoken() {
		return tts() == null ? Collections.<String>emptyList() : shadowOf(tts()).getSpokenTextList();
	}

	static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service that a receiver started, as Android would, if one was started. */
	static void runStartedService() {
		runStartedService(shadowOf(app()).getNextStartedService());
	}

	static void runStartedService(Intent started) {
		if (started != null)
			Robolectric.buildService(BackgroundReaderService.class, started).create().startCommand(0, 1);
	}
}
