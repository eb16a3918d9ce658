package com.ixdeno.cityofottawahelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NotificationItem implements Parcelable {

	String alert = "";
	String isForce = "";
	String link = "";
	String sound = "";
	String type = "";

	/**
	 * Instantiates a new notification item.
	 *
	 * @param jsonObject
	 *            the JSON object
	 */
	public NotificationItem(JSONObject jsonObject) {
		// A null object leaves every field as the empty string.
		if (jsonObject == null)
			return;
		// optString returns an empty string for absent keys, so no field becomes null here.
		alert = jsonObject.optString("alert");
		isForce =  jsonObject.optString("isForce");
		link = jsonObject.optString("link");
		sound = jsonObject.optString("sound");
		type = jsonObject.optString("type");
	}

	/**
	 * Instantiates a new notification item.
	 *
	 * @param parcel
	 *            the parcel
	 */
	public NotificationItem(Parcel parcel) {
		// Read order must match writeToParcel: alert, isForce, link, sound, type. Any change to
		// one must be made to the other.
		alert = parcel.readString();
		isForce = parcel.readString();
		link = parcel.readString();
		sound = parcel.readString();
		type = parcel.readString();
	}

	public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
		public NotificationItem createFromParcel(Parcel source) {
			return new NotificationItem(source);

		}
		public NotificationItem[] newArray(int size) {
			return new NotificationItem[size];
		}
	};

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings written here, including nulls set through the setters, come back in this same
		// order in the Parcel constructor.
		dest.writeString(alert);
		dest.writeString(isForce);
		dest.writeString(link);
		dest.writeString(sound);
		dest.writeString(type);
	}

	/**
	 * @return the alert
	 */
	public String getAlert() {
		return alert;
	}

	/**
	 * @return the isForce
	 */
	public String getIsForce() {
		return isForce;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @return the sound
	 */
	public String getSound() {
		return sound;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param alert
	 *            the alert to set
	 */
	public void setAlert(String alert) {
		this.alert = alert;
	}

	/**
	 * @param isForce
	 *            the isForce to set
	 */
	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @param sound
	 *            the sound to set
	 */
	public void setSound(String sound) {
		this.sound = sound;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
