/*
 * Checks both notification paths, NLService and the accessibility NotificationService, against the
 * announced-app list that setUp fills with Mail alone. Each test switches prefAppsEnabled on,
 * sends events for Mail and for an unlisted chat package, and compares the spoken lines. Both
 * tests end with styled text and a count of open databases taken before and after.
 */
package com.belrevex.utils;

import static com.belrevex.utils.Device.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppAnnounceTest {

	@Before
	public void setUp() {
		reset();
		// com.example.mail is the only announced package; com.example.chat is never added, so it
		// stands for any unlisted app.
		new ContactsDatabase(app()).addAnnouncedApp("Mail", "com.example.mail");
	}

	@Test
	public void theNotificationListenerSpeaksOnlyAnnouncedApps() {
		NLService service = Robolectric.setupService(NLService.class);
		post(service, "com.example.mail");
		// prefAppsEnabled is off until set, so even the announced app stays silent.
		assertEquals(Collections.emptyList(), spoken());

		prefs().putBoolean("prefAppsEnabled", true).commit();
		post(service, "com.example.mail");
		post(service, "com.example.chat");
		// The line joins the app label, the title and the text with " .", here "Mail", "Ann" and
		// "Hi"; the chat post adds nothing.
		assertEquals(Arrays.asList("New notification from Mail .Ann .Hi"), spoken());

		// a styled title is read as its text, and the announced app's lookup leaves no database open
		int open = openDatabases();
		post(service, "com.example.mail", bold("Ann"));
		assertEquals("New notification from Mail .Ann .Hi", spoken().get(1));
		assertEquals(open, openDatabases());
	}

	@Test
	public void theAccessibilityServiceSpeaksNotificationsAndToasts() {
		prefs().putBoolean("prefAppsEnabled", true).commit();
		NotificationService service = Robolectric.setupService(NotificationService.class);
		event(service, "com.example.mail", true);
		event(service, "com.example.chat", true);
		for (int i = 0; i < 5; i++)
			event(service, "com.example.mail", false);
		// A notification event is spoken as "New notification from" and a toast, an event without
		// parcelable data, as "New message from".
		assertEquals(Arrays.asList("New notification from Mail .Hi", "New message from Mail .Hi"), spoken().subList(0, 2));
		// One notification plus five toasts gives six lines; the chat event adds none.
		assertEquals(6, spoken().size());
		// Five announced toasts also post a summary under id 1100.
		Notification summary = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1100);
		assertEquals("Has announced 5 toasts", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// With prefToastEnabled off, a further toast adds no line and the count stays at six.
		prefs().putBoolean("prefToastEnabled", false).commit();
		event(service, "com.example.mail", false);
		assertEquals(6, spoken().size());

		// a styled text is read as its text, and the announced app's lookup leaves no database open
		int open = openDatabases();
		event(service, "com.example.mail", true, bold("Hi"));
		assertEquals("New notification from Mail .Hi", spoken().get(6));
		assertEquals(open, openDatabases());
	}

	/**
	 * One bold span covers the whole text, so the spoken result must equal the plain string.
	 */
	private static SpannableString bold(String text) {
		SpannableString styled = new SpannableString(text);
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}

	private static int openDatabases() {
		// getActiveDatabases is reached by reflection; the size of its list is the number of
		// SQLiteDatabase objects still open.
		return ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
	}

	private void post(NLService service, String packageName) {
		post(service, packageName, "Ann");
	}

	private void post(NLService service, String packageName, CharSequence title) {
		// The title and the text feed the spoken line; the two-argument post uses the title "Ann"
		// with the text "Hi".
		Notification notification = new Notification.Builder(app()).setContentTitle(title).setContentText("Hi").build();
		service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
				notification, Process.myUserHandle(), null, 0));
	}

	/** An accessibility event of the package, holding a notification or, as a toast, nothing. */
	static void event(NotificationService service, String packageName, boolean notification) {
		event(service, packageName, notification, "Hi");
	}

	static void event(NotificationService service, String packageName, boolean notification, CharSequence text) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		// Only the notification case attaches a Notification; without one the service treats the
		// event as a toast.
		if (notification)
			event.setParcelableData(new Notification());
		event.getText().add(text);
		service.onAccessibilityEvent(event);
	}
}
