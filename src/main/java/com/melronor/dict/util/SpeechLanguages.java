package com.melronor.dict.util;

/**
 * Speech language codes, indexed by the quick search dialog's languageIndex.
 */
public class SpeechLanguages {

	public static final String[] CODES = { "en", "ms" };
}
