/*
 * A story of a rubric, with no setters, that can pass between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must list the six fields in the same order, and
 * CREATOR ties the two together.
 */
package ru.yandex.news.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс Story описывает сюжет рубрики.
 */
public class Story implements Parcelable {
	/** Позиция сюжета в рубрике, с 1. */
	private int position;
	private String id;
	private String title;
	private String rubricAlias;
	private String pictureUrl;
	private String storyUrl;

	public Story(int position, String id, String title, String rubricAlias,
			String pictureUrl, String storyUrl) {
		this.position = position;
		this.id = id;
		this.title = title;
		this.rubricAlias = rubricAlias;
		this.pictureUrl = pictureUrl;
		this.storyUrl = storyUrl;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private Story(Parcel in) {
		position = in.readInt();
		id = in.readString();
		title = in.readString();
		rubricAlias = in.readString();
		pictureUrl = in.readString();
		storyUrl = in.readString();
	}

	public int getPosition() {
		return position;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRubricAlias() {
		return rubricAlias;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getStoryUrl() {
		return storyUrl;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Adding or reordering a field here needs the same change in the Parcel constructor. Otherwise
	 * every later field is read into the wrong slot, for example title into id.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(rubricAlias);
		dest.writeString(pictureUrl);
		dest.writeString(storyUrl);
	}

	/**
	 * Android looks up this static field by name to rebuild stories, and arrays of stories, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
		public Story createFromParcel(Parcel in) {
			return new Story(in);
		}

		public Story[] newArray(int size) {
			return new Story[size];
		}
	};
}
