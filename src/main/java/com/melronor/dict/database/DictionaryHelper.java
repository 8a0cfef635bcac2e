package com.melronor.dict.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melronor.dict.model.WordItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dictionary database: one table of entries per language (0: English words with Malay
 * meanings, 1: Malay words with English meanings) and a history table. The entries are loaded
 * from the asset words.txt, one "table|word|meaning" line each, when the database is created.
 */
public class DictionaryHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dictionary.db";
	private static final String WORDS_ASSET = "words.txt";
	/** Table of each language, by the dialog's languageIndex. */
	private static final String[] TABLES = { "en_ma", "ma_en" };

	private final Context context;
	private SQLiteDatabase database;

	public DictionaryHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "l_from TEXT NOT NULL, l_to TEXT, favorite INTEGER NOT NULL DEFAULT 0)");
		}
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, "
				+ "word TEXT, language INTEGER, time INTEGER)");
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(WORDS_ASSET), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|", 3);
				if (fields.length == 3 && Arrays.asList(TABLES).contains(fields[0])) {
					ContentValues values = new ContentValues();
					values.put("l_from", fields[1].trim());
					values.put("l_to", fields[2].trim());
					db.insert(fields[0], null, values);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + WORDS_ASSET, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDatabase() {
		database = getWritableDatabase();
	}

	/** Opens the database again when it was never opened or has been closed. */
	public void ensureOpen() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
	}

	/** The distinct words of the language that start with input, in column "l_from". */
	public Cursor getSuggestions(String input, int language) {
		return database.rawQuery("SELECT DISTINCT l_from FROM " + TABLES[language]
				+ " WHERE l_from LIKE ? ORDER BY l_from", new String[] { input + "%" });
	}

	public List<WordItem> getWords(String word, int language) {
		List<WordItem> words = new ArrayList<WordItem>();
		Cursor c = database.rawQuery("SELECT _id, l_from, l_to, favorite FROM " + TABLES[language]
				+ " WHERE l_from = ? ORDER BY _id", new String[] { word });
		try {
			while (c.moveToNext()) {
				words.add(new WordItem(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
			}
		} finally {
			c.close();
		}
		return words;
	}

	public void setFavorite(int id, int favorite, int language) {
		ContentValues values = new ContentValues();
		values.put("favorite", favorite);
		database.update(TABLES[language], values, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void addToHistory(int id, String word, int language) {
		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("word", word);
		values.put("language", language);
		values.put("time", System.currentTimeMillis());
		database.insert("history", null, values);
	}
}
