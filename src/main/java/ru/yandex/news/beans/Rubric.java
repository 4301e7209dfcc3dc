package ru.yandex.news.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс Rubric описывает рубрику.
 */
public class Rubric implements Parcelable {
	/** Алиас рубрики. */
	private String alias;
	/** Заголовок рубрики. */
	private String title;
	/** Чекнутость боксом. */
	private boolean isChecked;
	/** "Регионовость" */
	private boolean userRegion;

	/**
	 * @param alias Алиас рубрики.
	 * @param title Заголовок рубрики.
	 * @param isChecked Чекнутость боксом.
	 * @param userRegion "Регионовость"
	 */
	public Rubric(String alias, String title, boolean isChecked, boolean userRegion) {
		this.alias = alias;
		this.title = title;
		this.isChecked = isChecked;
		this.userRegion = userRegion;
	}

	/**
	 * @param alias Алиас рубрики.
	 * @param title Заголовок рубрики.
	 * @param isChecked Чекнутость боксом.
	 */
	public Rubric(String alias, String title, boolean isChecked) {
		this.alias = alias;
		this.title = title;
		this.isChecked = isChecked;
		userRegion = false;
	}

	/**
	 * @param alias Алиас рубрики.
	 * @param title Заголовок рубрики.
	 */
	public Rubric(String alias, String title) {
		this.alias = alias;
		this.title = title;
		// The two-argument form makes a rubric that is shown (checked) and not a user region.
		isChecked = true;
		userRegion = false;
	}

	/**
	 * @param in - parcel
	 */
	private Rubric(Parcel in) {
		// Must match writeToParcel: two strings, then two bytes. Any nonzero byte reads back as
		// true.
		alias = in.readString();
		title = in.readString();
		isChecked = in.readByte() != 0;
		userRegion = in.readByte() != 0;
	}

	/**
	 *@return Алиас рубрики.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @return Заголовок рубрики.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return int значение чекнутости
	 */
	public int getChecked() {
		// The 1/0 form matches the integer checked column of Table.Rubrics.
		return isChecked ? 1:0;
	}

	/**
	 * @return "Региональность"
	 */
	public int getUserRegion() {
		return userRegion ? 1:0;
	}

	/**
	 * @return Чекнутость боксом.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Функция сравнения для параметра Alias
	 */
	@Override
	public boolean equals(Object object) {
		// Rubrics are equal when their aliases match, whatever their titles or flags. A Rubric
		// with a null alias throws here when compared with another Rubric.
		return object instanceof Rubric? object == null ? false : ((Rubric) object).alias.equals(alias)
                : super.equals(object);
	}

	@Override
	public int hashCode() {
		return alias == null ? 0 : alias.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(alias);
	    dest.writeString(title);
	    dest.writeByte((byte) (isChecked ? 1 : 0));
	    dest.writeByte((byte) (userRegion ? 1 : 0));
	}

	public static final Parcelable.Creator<Rubric> CREATOR = new Parcelable.Creator<Rubric>() {
		public Rubric createFromParcel(Parcel in) {
			return new Rubric(in);
		}

		public Rubric[] newArray(int size) {
			return new Rubric[size];
		}
	};
}
