/*
 * Drives the call receiver and the SMS path under Robolectric and checks the lines handed to
 * speech. ring and sms return only the lines added by their one event, so each assertion sees that
 * event alone. The tests cover the phone and SMS switches, the save and ignore lists, the summary
 * posted after five caller IDs, and text held back during a call until the speech engine is ready.
 */
package com.belrevex.utils;

import static com.belrevex.utils.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.belrevex.whoscalling.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallAndSmsTest {

	/** A GSM SMS-DELIVER from 5551234 reading "Hello". */
	static final String PDU = "00040781551532F400006221710100000005C8329BFD06";

	final ContactsDatabase db = new ContactsDatabase(app());

	@Before
	public void setUp() throws Exception {
		reset();
		// John at 5551234 is the one contact known by name; every other number is spoken as
		// unknown.
		ContactsStandIn.register();
		ContactsStandIn.add(1, "John", "5551234", 2);
	}

	private List<String> ring(String number) {
		int before = spoken().size();
		// The phone-state broadcast makes CallStateReceiver register its listener with the
		// telephony service.
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Setting idle first makes each ring a new change from lastState rather than a repeated
		// state that the listener skips.
		shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		runStartedService();
		return spoken().subList(before, spoken().size());
	}

	private List<String> sms() {
		int before = spoken().size();
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { HexFormat.of().parseHex(PDU) }));
		runStartedService();
		return spoken().subList(before, spoken().size());
	}

	@Test
	public void aCallerIsAnnouncedUnlessSwitchedOffOrFilteredOut() {
		// A known caller's line is expected twice for each ring.
		assertEquals(Arrays.asList("John is calling", "John is calling"), ring("5551234"));
		assertEquals("an unknown number is calling", ring("5550000").get(0));

		// While only ignored contacts exist, every caller not on that list is still announced.
		db.addContact("John", "5551234", "ignore");
		assertEquals(Collections.emptyList(), ring("5551234"));
		assertEquals("an unknown number is calling", ring("5550000").get(0));

		// Once a saved contact exists, the ignore list no longer applies and only saved numbers
		// are announced; Ann is spoken as unknown because the name comes from the contact rows.
		db.addContact("Ann", "5550000", "save");
		assertEquals(Collections.emptyList(), ring("5559999"));
		assertEquals("an unknown number is calling", ring("5550000").get(0));

		prefs().putBoolean("prefPhoneEnabled", false).commit();
		assertEquals(Collections.emptyList(), ring("5550000"));
	}

	@Test
	public void anSmsIsReadWhenSwitchedOnAndThroughTheLists() {
		// prefSmsEnabled is off until set, so the first message is not read.
		assertEquals(Collections.emptyList(), sms());

		prefs().putBoolean("prefSmsEnabled", true).commit();
		List<String> said = sms();
		assertTrue(said.get(0).startsWith("You have a message from John at "));
		assertEquals("Hello", said.get(1));

		prefs().putBoolean("prefReadSmsMessage", false).commit();
		// With prefReadSmsMessage off, the second line is still spoken, but it is empty.
		assertEquals("", sms().get(1));

		db.addSmsContact("John", "5551234", "ignore");
		assertEquals(Collections.emptyList(), sms());
		// With the number on both SMS lists, the saved entry wins and both lines are read again.
		db.addSmsContact("John", "5551234", "save");
		assertEquals(2, sms().size());
	}

	@Test
	public void everyFifthAnnouncementPostsASummaryThatOpensTheStart() throws Exception {
		NotificationManager manager = app().getSystemService(NotificationManager.class);
		// No summary with id 1200 may exist before the fifth ring.
		for (int i = 1; i <= 5; i++) {
			assertNull(shadowOf(manager).getNotification(1200));
			ring("5551234");
		}
		Notification summary = shadowOf(manager).getNotification(1200);
		assertEquals("Has announced 5 caller IDs", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		summary.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textLeftWaitingIsSpokenWhenTheEngineIsReady() {
		db.addAnnouncedApp("Mail", "com.example.mail");
		prefs().putBoolean("prefAppsEnabled", true).putInt("prefAppNotiRepeatTimes", 2).commit();
		ring("5551234");
		TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		// during the call, nothing is spoken and the texts wait
		int before = spoken().size();
		// While the call is off hook, neither the reader service start nor a Mail notification may
		// produce speech.
		runStartedService(new Intent(app(), BackgroundReaderService.class).putExtra("number", "5551234"));
		AppAnnounceTest.event(Robolectric.setupService(NotificationService.class), "com.example.mail", true);
		assertEquals(before, spoken().size());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Returning to idle and a successful engine init release the waiting texts.
		shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		long end = System.currentTimeMillis() + 5000;
		// Speech arrives off the test thread, so the loop polls for the four lines for at most
		// five seconds; on a timeout the assertion reports what did arrive.
		while (spoken().size() < before + 4 && System.currentTimeMillis() < end)
			Thread.yield();
		assertEquals(Arrays.asList("John is calling", "John is calling", "New notification from Mail .Hi",
				"New notification from Mail .Hi"), spoken().subList(before, spoken().size()));
	}
}
