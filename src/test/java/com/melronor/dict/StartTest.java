/*
 * Runs the whole start path in one test. The launcher's checkbox writes the auto-speak setting,
 * and the button records a service start. The service is then built and started by hand, and the
 * dialog it asks for is built from that same intent. Robolectric records started services and
 * activities on the application shadow instead of running them, so each hop is taken explicitly.
 */
package com.melronor.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.free.dictionaryen_ma.R;

import com.melronor.dict.quicksearch.QuickSearchActivity;
import com.melronor.dict.quicksearch.QuickSearchService;
import com.melronor.dict.util.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** S1 and S2: the launcher screen opens the quick search dialog through the service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void quickSearchButtonOpensTheDialogThroughTheService() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckBox autoSpeak = main.findViewById(R.id.cb_auto_speak);
		assertEquals("Speak automatically", autoSpeak.getText().toString());
		autoSpeak.setChecked(true);
		assertTrue(AppSettings.isAutoSpeakEnabled(main));

		Button quickSearch = main.findViewById(R.id.btn_quick_search);
		assertEquals("Quick search", quickSearch.getText().toString());
		quickSearch.performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric only records the start; nothing runs the service until it is built below.
		Intent service = app.getNextStartedService();
		assertEquals(QuickSearchService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(QuickSearchService.class, service).create().startCommand(0, 1);
		Intent dialog = app.getNextStartedActivity();
		assertEquals(QuickSearchActivity.class.getName(), dialog.getComponent().getClassName());
		// The service starts the dialog from a non-activity context, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK; masking lets other flags be present without failing the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class, dialog).setup().get();
		assertEquals("EN", ((TextView) quick.findViewById(R.id.btn_change_language)).getText().toString());
		assertEquals(View.INVISIBLE, quick.findViewById(R.id.iv_clear_text).getVisibility());
		// Lets 200 ms of work posted to the main looper run before focus and the keyboard are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(quick.findViewById(R.id.et_input).hasFocus());
		assertTrue(shadowOf((InputMethodManager) quick.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// While the dialog is in front, starting the service again opens no second one.
		Robolectric.buildService(QuickSearchService.class, service).create().startCommand(0, 2);
		// A null result means the service found QuickSearchActivity.isForeground set by the open
		// dialog and skipped startActivity.
		assertNull(app.getNextStartedActivity());
	}
}
