/*
 * Exercises QuickSearchActivity in Robolectric over the shipped sample words. setUp builds the
 * dialog and idles 200 ms. type and pick drive the AutoCompleteTextView and its item click
 * listener, and speech registers TextToSpeech voices and reports initialisation. The tests cover
 * suggestions, the shown entry with its styled meaning, history, and favorites across the language
 * switch. They also cover the speech buttons, auto-speak timing, the clear, home and outside-tap
 * controls, and which editor actions are consumed.
 */
package com.melronor.dict.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.free.dictionaryen_ma.R;

import com.melronor.dict.MainActivity;
import com.melronor.dict.database.DictionaryHelper;
import com.melronor.dict.util.AppSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The quick search dialog on the shipped sample words. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchActivityTest {

	private QuickSearchActivity activity;
	private AutoCompleteTextView input;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
		input = activity.findViewById(R.id.et_input);
		// Later tests expect the keyboard to be already shown once this idle has run.
		idle(200);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<String> type(String text) {
		// The adapter is read straight after setText, so the suggestions are expected to update
		// without idling; a null adapter yields an empty list.
		input.setText(text);
		List<String> words = new ArrayList<String>();
		ListAdapter adapter = input.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			words.add(adapter.getItem(i).toString());
		}
		return words;
	}

	private void pick(String word) {
		// A word missing from the suggestions gives position -1; the parent and view are passed as
		// null.
		int position = type(word).indexOf(word);
		input.getOnItemClickListener().onItemClick(null, null, position, position);
	}

	private CheckBox favorite() {
		return activity.findViewById(R.id.checkBox1);
	}

	private boolean keyboardShown() {
		return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	private ShadowTextToSpeech speech(Locale... voices) {
		for (Locale voice : voices) {
			ShadowTextToSpeech.addLanguageAvailability(voice);
		}
		// Robolectric does not call the init callback itself, so it is fired by hand after the
		// voices are registered.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void typingListsTheWordsThatStartWithTheTrimmedText() {
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// Swaps in a helper that records each cursor it hands out, so the test can check the
		// dialog closes it after use.
		activity.dictionaryHelper = new DictionaryHelper(activity) {
			@Override
			public Cursor getSuggestions(String text, int language) {
				cursors.add(super.getSuggestions(text, language));
				return cursors.get(cursors.size() - 1);
			}
		};
		assertEquals(Arrays.asList("apple", "apply", "apron"), type("ap"));
		// The first cursor is already closed when type returns.
		assertTrue(cursors.get(0).isClosed());
		assertEquals(View.VISIBLE, visibility(R.id.iv_clear_text));
		// Whitespace alone is empty after trimming, so the clear icon hides.
		type("  ");
		assertEquals(View.INVISIBLE, visibility(R.id.iv_clear_text));
	}

	@Test
	public void pickingASuggestionShowsItsEntryAndWritesHistory() {
		assertTrue(keyboardShown());
		pick("apply");
		// Picking a word hides the keyboard that has been shown since setUp.
		assertFalse(keyboardShown());
		assertEquals(View.VISIBLE, visibility(R.id.llMain));
		assertEquals("apply", text(R.id.tvSword));
		assertFalse(favorite().isChecked());
		Spanned meaning = (Spanned) ((TextView) activity.findViewById(R.id.tvResultSearch)).getText();
		assertEquals("memohon; menggunakan; menyapu", meaning.toString());
		// The meaning is rendered from HTML: the first semicolon is bold and carries the first of
		// two colour spans, and OR-ing in full alpha compares only the RGB part with red.
		int semicolon = meaning.toString().indexOf(';');
		StyleSpan[] bold = meaning.getSpans(semicolon, semicolon + 1, StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		ForegroundColorSpan[] colors = meaning.getSpans(0, meaning.length(), ForegroundColorSpan.class);
		assertEquals(2, colors.length);
		assertEquals(Color.RED, colors[0].getForegroundColor() | 0xFF000000);
		assertEquals(semicolon, meaning.getSpanStart(colors[0]));
		assertEquals(semicolon + 1, meaning.getSpanEnd(colors[0]));

		// A second helper opens the same database file and sees the history row the pick wrote.
		Cursor history = new DictionaryHelper(activity).getReadableDatabase()
				.rawQuery("SELECT word, language FROM history", null);
		assertTrue(history.moveToFirst());
		assertEquals("apply", history.getString(0));
		assertEquals(0, history.getInt(1));

		activity.showResult("zebra", 0);
		// A word with no entry shows a toast instead of a result.
		assertEquals("zebra not found in the dictionary .\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoriteIsStoredForTheShownEntryInItsLanguage() {
		pick("apple");
		favorite().setChecked(true);
		// Leaving apple and picking it again shows the stored value, both after ticking the box
		// and after unticking it.
		pick("book");
		assertFalse(favorite().isChecked());
		pick("apple");
		assertTrue(favorite().isChecked());
		favorite().setChecked(false);
		pick("book");
		pick("apple");
		assertFalse(favorite().isChecked());

		// Ticked after switching to MA, the shown English entry is stored, not the MA one.
		activity.findViewById(R.id.btn_change_language).performClick();
		favorite().setChecked(true);
		// air has the same id as apple but lives in the Malay table, so its box stays unticked.
		pick("air");
		assertFalse(favorite().isChecked());
		activity.findViewById(R.id.btn_change_language).performClick();
		pick("apple");
		assertTrue(favorite().isChecked());
	}

	@Test
	public void languageButtonSwitchesWordsAndHidesSpeechInMalay() {
		// Only a UK voice is available, so after the switch back to English only the UK pair
		// shows.
		speech(Locale.UK);
		activity.findViewById(R.id.btn_change_language).performClick();
		assertEquals("MA", text(R.id.btn_change_language));
		assertEquals(Arrays.asList("apa", "api"), type("ap"));
		pick("api");
		assertEquals("fire; flame", text(R.id.tvResultSearch));
		// Both speech pairs hide while Malay is selected.
		assertSpeechButtons(View.GONE, View.GONE);
		activity.findViewById(R.id.btn_change_language).performClick();
		assertEquals("EN", text(R.id.btn_change_language));
		assertSpeechButtons(View.VISIBLE, View.GONE);
		assertEquals(Arrays.asList("apple", "apply", "apron"), type("ap"));
	}

	private void assertSpeechButtons(int uk, int us) {
		assertEquals(uk, visibility(R.id.ivRead));
		assertEquals(uk, visibility(R.id.tv_des_uk));
		assertEquals(us, visibility(R.id.ivReadUS));
		assertEquals(us, visibility(R.id.tv_des_us));
	}

	@Test
	public void speechButtonsShowForTheirVoiceAndSpeakTheWord() {
		ShadowTextToSpeech tts = speech();
		// With no voice registered, both pairs stay hidden after init.
		assertSpeechButtons(View.GONE, View.GONE);
		pick("book");

		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertSpeechButtons(View.VISIBLE, View.GONE);
		activity.findViewById(R.id.ivRead).performClick();
		assertEquals("book", tts.getLastSpokenText());
		assertEquals(Locale.UK, tts.getCurrentLanguage());

		// reset clears the registered voices, so only US is available on the next init and the UK
		// pair hides.
		ShadowTextToSpeech.reset();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertSpeechButtons(View.GONE, View.VISIBLE);
		// Cleared so that the assertion below can pass only through the US click.
		tts.clearLastSpokenText();
		activity.findViewById(R.id.ivReadUS).performClick();
		assertEquals("book", tts.getLastSpokenText());
		assertEquals(Locale.US, tts.getCurrentLanguage());
	}

	@Test
	public void autoSpeakSpeaksTheShownWordAfterHalfASecond() {
		ShadowTextToSpeech tts = speech(Locale.US);
		pick("water");
		idle(500);
		// Auto-speak is off by default, so nothing is spoken even 500 ms after a pick.
		assertNull(tts.getLastSpokenText());

		AppSettings.setAutoSpeakEnabled(activity, true);
		pick("house");
		idle(400);
		// With the setting on, nothing is spoken at 400 ms; the word is spoken by 500 ms in the US
		// voice, the only one registered.
		assertNull(tts.getLastSpokenText());
		idle(100);
		assertEquals("house", tts.getLastSpokenText());
		assertEquals(Locale.US, tts.getCurrentLanguage());
	}

	@Test
	public void clearEmptiesTheInputAndAsksForTheKeyboard() {
		pick("apple");
		// Picking hid the keyboard, so only the clear button can have shown it again.
		assertFalse(keyboardShown());
		activity.findViewById(R.id.iv_clear_text).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.INVISIBLE, visibility(R.id.iv_clear_text));
		assertTrue(keyboardShown());
	}

	@Test
	public void homeStopsTheServiceAndOpensTheMainScreen() {
		activity.findViewById(R.id.iv_home).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Home stops QuickSearchService, finishes the dialog and starts MainActivity with
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(QuickSearchService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void tapOutsideThePanelCloses() {
		// Clicking dialog_top, which the test treats as outside the panel, finishes the dialog.
		activity.findViewById(R.id.dialog_top).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyTheSearchKeyIsConsumed() {
		TextView.OnEditorActionListener listener = shadowOf(input).getOnEditorActionListener();
		// Only a KEYCODE_SEARCH key event is consumed; Enter, and the IME search action with no
		// event, both return false.
		assertTrue(listener.onEditorAction(input, EditorInfo.IME_NULL,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(listener.onEditorAction(input, EditorInfo.IME_NULL,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertFalse(listener.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null));
	}
}
