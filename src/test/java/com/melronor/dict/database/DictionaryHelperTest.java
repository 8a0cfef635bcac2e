/*
 * Checks DictionaryHelper against the shipped words.txt on a real SQLite database. Each test opens
 * the helper in setUp, which creates the tables and loads the asset lines when the database is
 * first created. The tests then query it as the dialog would; the last two cover TextFormatter.
 */
package com.melronor.dict.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.melronor.dict.util.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dictionary rules the dialog rests on, over the shipped sample words. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryHelperTest {

	private DictionaryHelper helper;

	@Before
	public void setUp() {
		helper = new DictionaryHelper(RuntimeEnvironment.getApplication());
		helper.openDatabase();
	}

	private List<String> suggestions(String input, int language) {
		List<String> words = new ArrayList<String>();
		Cursor c = helper.getSuggestions(input, language);
		while (c.moveToNext()) {
			// Reads the single l_from column that getSuggestions selects.
			words.add(c.getString(c.getColumnIndex("l_from")));
		}
		c.close();
		return words;
	}

	@Test
	public void suggestionsArePrefixMatchesOfOneLanguage() {
		// The LIKE 'a%' prefix match stays within one table and is ordered by l_from; rumah exists
		// only in the Malay table, so English yields neither a suggestion nor an entry.
		assertEquals(Arrays.asList("apple", "apply", "apron"), suggestions("a", 0));
		assertEquals(Arrays.asList("air", "apa", "api"), suggestions("a", 1));
		assertEquals(Arrays.asList("rumah"), suggestions("ru", 1));
		assertTrue(suggestions("ru", 0).isEmpty());
		assertTrue(helper.getWords("rumah", 0).isEmpty());
	}

	@Test
	public void favoriteAndHistoryAreKeptPerLanguage() {
		int apple = helper.getWords("apple", 0).get(0).getId();
		// Each table numbers its rows from 1 in load order, so apple and air share an id; the
		// favorite and history checks show that the language index keeps them apart.
		assertEquals(apple, helper.getWords("air", 1).get(0).getId());
		helper.setFavorite(apple, 1, 0);
		assertEquals(1, helper.getWords("apple", 0).get(0).getFavorite());
		assertEquals(0, helper.getWords("air", 1).get(0).getFavorite());

		helper.addToHistory(apple, "air", 1);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT word_id, word, language FROM history", null);
		assertTrue(c.moveToFirst());
		assertEquals(apple, c.getInt(0));
		assertEquals("air", c.getString(1));
		assertEquals(1, c.getInt(2));
		c.close();
	}

	@Test
	public void ensureOpenReopensAClosedDatabase() {
		// close shuts the database object the helper's field still refers to, so ensureOpen sees
		// it is not open and calls openDatabase again.
		helper.close();
		helper.ensureOpen();
		assertEquals(Arrays.asList("book", "buku"), Arrays.asList(
				helper.getWords("book", 0).get(0).getWord(), helper.getWords("buku", 1).get(0).getWord()));
	}

	@Test
	public void formatterTurnsLineBreaksIntoHtmlAfterThePrefix() {
		// \r\n is first reduced to \n, so it becomes a single <br> rather than \r<br>.
		assertEquals("> one<br>two<br>three", TextFormatter.format("> ", "one\ntwo\r\nthree"));
	}

	@Test(expected = NullPointerException.class)
	public void formatterThrowsOnANullMeaning() {
		TextFormatter.format("", null);
	}
}
