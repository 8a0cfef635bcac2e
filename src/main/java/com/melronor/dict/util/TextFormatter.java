package com.melronor.dict.util;

/**
 * Prepares stored meanings for Html.fromHtml.
 */
public class TextFormatter {

	/**
	 * Puts prefix before text and turns its line breaks into &lt;br&gt;. A null text throws.
	 */
	public static String format(String prefix, String text) {
		return prefix + text.replace("\r\n", "\n").replace("\n", "<br>");
	}
}
