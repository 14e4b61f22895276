package com.belrevex.utils;

import static com.belrevex.utils.Device.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppAnnounceTest {

	@Before
	public void setUp() {
		reset();
		new ContactsDatabase(app()).addAnnouncedApp("Mail", "com.example.mail");
	}

	@Test
	public void theNotificationListenerSpeaksOnlyAnnouncedApps() {
		NLService service = Robolectric.setupService(NLService.class);
		post(service, "com.example.mail");
		assertEquals(Collections.emptyList(), spoken());

		prefs().putBoolean("prefAppsEnabled", true).commit();
		post(service, "com.example.mail");
		post(service, "com.example.chat");
		assertEquals(Arrays.asList("New notification from Mail .Ann .Hi"), spoken());
	}

	@Test
	public void theAccessibilityServiceSpeaksNotificationsAndToasts() {
		prefs().putBoolean("prefAppsEnabled", true).commit();
		NotificationService service = Robolectric.setupService(NotificationService.class);
		event(service, "com.example.mail", true);
		event(service, "com.example.chat", true);
		for (int i = 0; i < 5; i++)
			event(service, "com.example.mail", false);
		assertEquals(Arrays.asList("New notification from Mail .Hi", "New message from Mail .Hi"), spoken().subList(0, 2));
		assertEquals(6, spoken().size());
		Notification summary = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1100);
		assertEquals("Has announced 5 toasts", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		prefs().putBoolean("prefToastEnabled", false).commit();
		event(service, "com.example.mail", false);
		assertEquals(6, spoken().size());
	}

	private void post(NLService service, String packageName) {
		Notification notification = new Notification.Builder(app()).setContentTitle("Ann").setContentText("Hi").build();
		service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
				notification, Process.myUserHandle(), null, 0));
	}

	/** An accessibility event of the package, holding a notification or, as a toast, nothing. */
	static void event(NotificationService service, String packageName, boolean notification) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		if (notification)
			event.setParcelableData(new Notification());
		event.getText().add("Hi");
		service.onAccessibilityEvent(event);
	}
}
