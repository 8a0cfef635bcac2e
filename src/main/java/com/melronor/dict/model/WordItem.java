package com.melronor.dict.model;

/**
 * One dictionary entry: a word, its meaning and whether it is a favorite (1) or not (0).
 */
public class WordItem {

	private final int id;
	private final String word;
	private final String meaning;
	private final int favorite;

	public WordItem(int id, String word, String meaning, int favorite) {
		this.id = id;
		this.word = word;
		this.meaning = meaning;
		this.favorite = favorite;
	}

	public int getId() {
		return id;
	}

	public String getWord() {
		return word;
	}

	public String getMeaning() {
		return meaning;
	}

	public int getFavorite() {
		return favorite;
	}
}
