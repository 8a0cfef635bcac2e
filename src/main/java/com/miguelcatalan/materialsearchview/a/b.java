package com.miguelcatalan.materialsearchview.a;

/**
 * Speech language codes, indexed by the quick search dialog's languageIndex.
 */
public class b {

	public static String[] b = { "en", "ms" };
}
