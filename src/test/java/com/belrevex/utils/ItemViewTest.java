/*
 * Checks that ItemAdapter builds ItemView rows that show a contact's name, number and photo, using
 * the contacts registered with the provider. AsyncTasks run inline, and the main looper is idled
 * after the views are built so that posted results arrive before the assertions.
 */
package com.belrevex.utils;

import static com.belrevex.utils.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

	@Test
	public void aRowShowsNameNumberAndTheContactsPhoto() throws Exception {
		// AsyncTasks run on the calling thread, so any background load finishes without an
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ContactsStandIn.register();
		ContactsStandIn.add(1, "John", "555 1234", 2);
		// The stored "555 1234" and the row's "555-1234" differ only in formatting, yet John's row
		// still gets a photo.
		ItemAdapter adapter = new ItemAdapter(app(), Arrays.asList(new NamedItem(app(), "John", "555-1234"),
				new NamedItem(app(), "Voicemail", "")), "");
		ItemView john = (ItemView) adapter.getView(0, null, null);
		ItemView voicemail = (ItemView) adapter.getView(1, null, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("John", text(john, 0).getText().toString());
		assertEquals("555-1234", text(john, 1).getText().toString());
		// An empty number hides the second text line.
		assertEquals(View.GONE, text(voicemail, 1).getVisibility());
		assertNotNull(((ImageView) john.getChildAt(0)).getDrawable());
		assertNull(((ImageView) voicemail.getChildAt(0)).getDrawable());
	}

	private TextView text(ItemView row, int line) {
		return (TextView) ((LinearLayout) row.getChildAt(1)).getChildAt(line);
	}
}
