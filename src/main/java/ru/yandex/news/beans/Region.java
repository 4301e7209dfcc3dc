package ru.yandex.news.beans;

/**
 * Класс Region описывает сохрание выбранного региона
 */
public class Region {
	/** Заголовок */
	private String title;
	/** ID региона */
	private String id;
	/** Выбранность региона боксом */
	private boolean isSelected;

	/**
	 * @param title заголовок
	 * @param id - id региона
	 */
	public Region(String title, String id) {
		// This form leaves isSelected at the Java default, false.
		this.title = title;
		this.id = id;
	}

	/**
	 * @param title заголовок
	 * @param id id - id региона
	 * @param isSelected Выбранность региона боксом
	 */
	public Region(String title, String id, boolean isSelected) {
		this.title = title;
		this.id = id;
		this.isSelected = isSelected;
	}

	/**
	 *@return Выбранность региона боксом
	 */
	public boolean isSelected() {
		// Only the flag can change after construction; title and id are fixed.
		return isSelected;
	}

	/**
	 * @param isSelected Выбранность региона боксом
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @return id - id региона
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return заголовок
	 */
	public String getTitle() {
		return title;
	}
}
