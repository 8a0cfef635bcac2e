/*
 * Shows a small dictionary lookup window. Text typed in the input box is sent to DictionaryHelper
 * for suggestions, and picking a suggestion shows the first matching entry and records it in
 * history. The user can then mark the entry as a favourite or hear it through TextToSpeech.
 * languageIndex, toggled by a button, picks the language for lookups and decides which speech
 * buttons appear. onCreate opens the database, starts the speech engine and binds views before
 * wiring listeners, and the engine later reports readiness through onInit, which refreshes the
 * speech buttons.
 */
package com.melronor.dict.quicksearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.free.dictionaryen_ma.R;

import com.melronor.dict.MainActivity;
import com.melronor.dict.database.DictionaryHelper;
import com.melronor.dict.util.AppSettings;
import com.melronor.dict.util.SpeechLanguages;
import com.melronor.dict.util.TextFormatter;
import com.melronor.dict.model.WordItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickSearchActivity extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {

	/**
	 * Created in onCreate with this activity as its init listener, and shut down in onDestroy.
	 */
	private TextToSpeech tts;

	protected ImageView homeButton, clearButton;

	/**
	 * True between onResume and onPause and set false again in onDestroy. Other classes can read
	 * it without holding a reference to this activity.
	 */
	public static boolean isForeground = false;
	protected View dialogTop;
	protected AutoCompleteTextView inputEdit;
	protected TextView wordText, phoneticText, resultText;
	protected TextView ukDescription, usDescription;
	protected ImageView readUkButton, readUsButton;
	protected Button languageButton;
	protected LinearLayout topLayout, mainLayout, expandedContainer;
	protected ScrollView contentScroll;
	protected RelativeLayout rootContainer;
	protected CheckBox favoriteCheckBox;

	/**
	 * 0 selects English and shows "EN". Any other value shows "MA" and hides the speech buttons.
	 * Passed as the language to every dictionary call except setFavorite, which takes the
	 * language of the shown entry.
	 */
	private int languageIndex = 0;
	/**
	 * Id and language of the entry shown by showResult; the favourite checkbox writes to this
	 * entry.
	 */
	private int currentWordId;
	private int currentWordLanguage;

	/**
	 * Most recently created instance, set in onCreate. onDestroy clears it only if it still points
	 * to the instance being destroyed, so an older instance closing does not clear a newer one.
	 */
	public static Activity activeActivity;
	DictionaryHelper dictionaryHelper;

	/**
	 * Runs after setContentView, since every lookup targets the dialog layout. Six views send
	 * their clicks to onClick: the top strip, the language button, both speech buttons, and the
	 * home and clear buttons.
	 */
	private void bindViews() {
		dialogTop = findViewById(R.id.dialog_top);
		dialogTop.setOnClickListener(this);

		inputEdit = findViewById(R.id.et_input);

		languageButton = findViewById(R.id.btn_change_language);
		languageButton.setOnClickListener(this);

		wordText = findViewById(R.id.tvSword);

		readUkButton = findViewById(R.id.ivRead);
		readUkButton.setOnClickListener(this);

		ukDescription = findViewById(R.id.tv_des_uk);
		
		readUsButton = findViewById(R.id.ivReadUS);
		readUsButton.setOnClickListener(this);
		
        usDescription = findViewById(R.id.tv_des_us);

		favoriteCheckBox = findViewById(R.id.checkBox1);

		topLayout = findViewById(R.id.llTop);
		phoneticText = findViewById(R.id.tv_phonetic);

		resultText = findViewById(R.id.tvResultSearch);
		contentScroll = findViewById(R.id.sv_content);
		mainLayout = findViewById(R.id.llMain);

		expandedContainer = findViewById(R.id.expanded_container);
		rootContainer = findViewById(R.id.root_container);

		homeButton = findViewById(R.id.iv_home);
		homeButton.setOnClickListener(this);

		clearButton = findViewById(R.id.iv_clear_text);
		clearButton.setOnClickListener(this);
	}

	/**
	 * Labels the button for the new language and shows or hides the speech buttons to match it.
	 */
	private void updateLanguageButton() {
		languageButton.setText((languageIndex == 0) ? "EN" : "MA");
		updateTtsButtons();
	}

	/**
	 * Returns the l_from column of each suggestion row for the input in the current language, in
	 * cursor order. The list is empty when the helper is missing, the cursor is null or the cursor
	 * has no rows. ensureOpen runs before each query, and the cursor is closed after reading.
	 */
	public List<String> searchWords(String input) {
		List<String> result = new ArrayList<String>();
		if (dictionaryHelper != null) {
			dictionaryHelper.ensureOpen();
			Cursor c = dictionaryHelper.getSuggestions(input, languageIndex);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						result.add(c.getString(c.getColumnIndex("l_from"))
								.toString());
					} while (c.moveToNext());
				}
				c.close();
			} else {
				result = new ArrayList<String>();
			}
		}
		return result;
	}

	/**
	 * For English, the UK button and its label appear when English or UK English reports at least
	 * country-level support, and the US pair appears when US English does. Any other language
	 * hides all four views. Exceptions, such as from an engine that is not ready, are printed and
	 * end the update.
	 */
	public void updateTtsButtons() {
		try {
			if (languageIndex == 0) {
				tts.setLanguage(Locale.ENGLISH);
				
				if (tts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_COUNTRY_AVAILABLE || tts.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					readUkButton.setVisibility(View.VISIBLE);
					ukDescription.setVisibility(View.VISIBLE);
				} else {
					readUkButton.setVisibility(View.GONE);
					ukDescription.setVisibility(View.GONE);
				}
				
				if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					readUsButton.setVisibility(View.VISIBLE);
					usDescription.setVisibility(View.VISIBLE);
				} else {
					readUsButton.setVisibility(View.GONE);
					usDescription.setVisibility(View.GONE);
				}
			}else{
				  readUsButton.setVisibility(View.GONE);
			      usDescription.setVisibility(View.GONE);
				  
				  readUkButton.setVisibility(View.GONE);
				  ukDescription.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up word in wordLanguage and shows the first matching entry, or a toast when there is
	 * none. A lookup that throws leaves the result empty, so it also ends in the toast.
	 */
	public void showResult(String word, final int wordLanguage) {
		
		mainLayout.setVisibility(View.VISIBLE);
		
		List<WordItem> result = new ArrayList<WordItem>();
		try {
			result = dictionaryHelper.getWords(word, wordLanguage);
		} catch (Exception e1) {
			Log.i("category", e1.getMessage());
		}
		if (result.size() > 0) {
			topLayout.setVisibility(View.VISIBLE);
			// These two fields are set before the checkbox is updated, because setChecked fires
			// the favourite listener, which writes to the entry they name.
			currentWordId = result.get(0).getId();
			currentWordLanguage = wordLanguage;

			if (result.get(0).getFavorite() == 1) {
				favoriteCheckBox.setChecked(true);
			} else {
				favoriteCheckBox.setChecked(false);
			}
			wordText.setText(result.get(0).getWord());


            String contentResult = "";
			String meaning = result.get(0).getMeaning();
			try {
				// If TextFormatter throws, the unformatted meaning is used.
				meaning = TextFormatter.format("", meaning);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// Each semicolon becomes bold and red once the text is parsed as HTML. If this
				// throws, contentResult stays empty and an empty result is shown.
				contentResult = meaning.replaceAll(";", "<b><font color='red'>;</b>");
			} catch (Exception e) {
				e.getMessage();
			}
			try {
				resultText.setText(Html.fromHtml(contentResult));
				// History is recorded only after the text is set, so an exception from fromHtml or
				// setText skips it.
				dictionaryHelper.addToHistory(currentWordId, result.get(0).getWord(), wordLanguage);

			} catch (Exception e) {
				e.getMessage();
			}
			try {
				// With auto-speak on and English selected, this clicks the UK speech button 500 ms
				// later, or the US one if only that is visible, so onClick reads the word aloud.
				if (AppSettings.isAutoSpeakEnabled(QuickSearchActivity.this) && languageIndex==0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (readUkButton.getVisibility() == View.VISIBLE)
									readUkButton.performClick();
								else if (readUsButton.getVisibility() == View.VISIBLE)
									readUsButton.performClick();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (AppSettings.isAutoSpeakEnabled(QuickSearchActivity.this) && languageIndex==0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
                                if (readUkButton.getVisibility() == View.VISIBLE)
                                    readUkButton.performClick();
                                else if (readUsButton.getVisibility() == View.VISIBLE)
                                    readUsButton.performClick();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Toast.makeText(QuickSearchActivity.this,
						word + " not found in the dictionary ." + "\"",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Runs for found and not-found words alike.
			contentScroll.fullScroll(ScrollView.FOCUS_UP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_top) {
			finish();

		} else if (v.getId() == R.id.btn_change_language) {
			// Flips between 0 and 1, so this toggle only ever produces those two values.
			if (languageIndex == 0) {
				languageIndex = 1;
			} else {
				languageIndex = 0;
			}
			updateLanguageButton();

		} else if (v.getId() == R.id.ivRead) {
			if (languageIndex == 0) {
				try {
					tts.setLanguage(Locale.UK);
					// QUEUE_FLUSH drops any utterance still queued, so repeated taps do not pile
					// up.
					tts.speak(wordText.getText().toString().trim(), TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {
					e.getMessage();
				}
			} else {
				// Outside English, the locale comes from SpeechLanguages.CODES at languageIndex.
				tts.setLanguage(new Locale(SpeechLanguages.CODES[languageIndex]));
				try {
					tts.speak(wordText.getText().toString().trim(), TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {
					e.getMessage();
				}
			}
		} else if (v.getId() == R.id.ivReadUS) {
			if (languageIndex == 0) {
				tts.setLanguage(Locale.US);
				try {
					tts.speak(wordText.getText().toString().trim(), TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {
					e.getMessage();
				}
			} else {
				tts.setLanguage(new Locale(SpeechLanguages.CODES[languageIndex]));
				try {
					tts.speak(wordText.getText().toString().trim(), TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {
					e.getMessage();
				}
			}
		} else if (v.getId() == R.id.iv_home) {
			// Stops QuickSearchService and closes this window before opening MainActivity in a new
			// task.
			stopService(new Intent(QuickSearchActivity.this, QuickSearchService.class));
			finish();

			Intent i = new Intent(QuickSearchActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else if (v.getId() == R.id.iv_clear_text) {

			// Emptying the box fires onTextChanged, which hides the clear button again.
			inputEdit.setText("");

			AppSettings.showKeyboard(QuickSearchActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.dialog);
		activeActivity = this;

		dictionaryHelper = new DictionaryHelper(this);

		// Engine setup is asynchronous; onInit is called when it finishes.
		tts = new TextToSpeech(this, this);

		try {
			// A failure to open is swallowed, and searchWords calls ensureOpen before each query.
			dictionaryHelper.openDatabase();
		} catch (Exception e) {
			e.getMessage();
		}

		bindViews();

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Skips the text set by choosing a suggestion, which would otherwise start another
				// query and replace the list being picked from.
				if (inputEdit.isPerformingCompletion()) {
					return;
				} else if (s == null || s.toString().trim().length() <= 0) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// Each edit queries the database and installs a new adapter on the input box.
					List<String> autoCompleteResults = searchWords(s.toString()
							.trim());

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							QuickSearchActivity.this,
							android.R.layout.simple_list_item_1,
							autoCompleteResults);
					inputEdit.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					inputEdit.clearFocus();
					if (inputEdit != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),
								0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The word comes from the adapter item at the clicked position and is looked up in
				// the language selected at that moment.
				String word = inputEdit.getAdapter().getItem(position).toString();
				showResult(word, languageIndex);
			}

		});

		favoriteCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Fires for user taps and also for the setChecked calls in showResult.
						dictionaryHelper.setFavorite(currentWordId, 
								(isChecked) ? 1 : 0,currentWordLanguage);
					}
				});

		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consumes only key-down presses of the search key. Every other editor action,
				// including an IME action with a null event, returns false and falls to the
				// default handling.
				return ((event != null && ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
						.getKeyCode() == KeyEvent.KEYCODE_SEARCH))));
			}
		});
		// Focuses the input and opens the soft keyboard 200 ms after onCreate, on the thread that
		// created the Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputEdit.requestFocus();
					imm.showSoftInput(inputEdit, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isForeground = false;
		if (activeActivity == this) {
			activeActivity = null;
		}
		if (tts != null) {
			try {
				// Releases the speech engine held by this activity.
				tts.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onInit(int status) {
		try {
			// Only a successful init refreshes the speech buttons; on failure they keep whatever
			// visibility they had.
			if (status == TextToSpeech.SUCCESS) {
				updateTtsButtons();
			} else {
				Log.e("TTS", "Initilization Failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

}
