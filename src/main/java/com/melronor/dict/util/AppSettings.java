package com.melronor.dict.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's settings, kept in its default SharedPreferences, and keyboard helpers.
 */
public class AppSettings {

	public static final String AUTO_SPEAK = "auto_speak";

	public static boolean isAutoSpeakEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_SPEAK, false);
	}

	public static void setAutoSpeakEnabled(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AUTO_SPEAK, enabled).apply();
	}

	/**
	 * Asks the input method to show the keyboard. One shown on request stays shown.
	 */
	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
