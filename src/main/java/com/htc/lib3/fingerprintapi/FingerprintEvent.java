package com.htc.lib3.fingerprintapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a FingerptintEvent.<br>
 * Before processing the event, you should read each field out first.<br>
 * If there is some necessary processing with event data, you should process the data before using them, but do not change the basic data value.<br>
 * The definitions of event Id, status, image quality and progress are defined in {@link 
 * com.htc.lib3.fingerprintapi.HtcFingerprintManager}, finger index in {@link com.htc.lib3.fingerprintapi.FingerIndex}.<br>
 * @exclude
 */
public class FingerprintEvent implements Parcelable {

	public static final String TAG = "FingerprintEvent";

	/**
	 * @exclude
	 */
	public int eventId = HtcFingerprintManager.FP_RESULT_OK;
	/**
	 * @exclude
	 */
	public int status = HtcFingerprintManager.FP_RESULT_OK;
	/**
	 * @exclude
	 */
	public int imageQuality = HtcFingerprintManager.FP_RESULT_OK;
	/**
	 * @exclude
	 */
	public int progress = HtcFingerprintManager.FP_RESULT_OK;
	/**
	 * @exclude
	 */
	public int fingerIndex = HtcFingerprintManager.FP_RESULT_FAILED;

	/**
	 * Written and read as the last int of the parcel; the five-argument constructor leaves it at
	 * 1.
	 */
	public int version = 1;

	/**
	 * @exclude
	 */
	public static final Creator<FingerprintEvent> CREATOR = new Creator<FingerprintEvent>() {

		@Override
		public FingerprintEvent createFromParcel(Parcel in) {
			// Field order is fixed by readFromParcel and must stay identical to writeToParcel.
			return new FingerprintEvent(in);
		}

		@Override
		public FingerprintEvent[] newArray(int size) {
			return new FingerprintEvent[size];
		}

	};

	/**
	 * @exclude
	 */
	public void clear() {
		// Resets to the same defaults as the field initializers, with fingerIndex set to
		// FP_RESULT_FAILED rather than FP_RESULT_OK; version is left unchanged.
		eventId = HtcFingerprintManager.FP_RESULT_OK;
		status = HtcFingerprintManager.FP_RESULT_OK;
		imageQuality = HtcFingerprintManager.FP_RESULT_OK;
		progress = HtcFingerprintManager.FP_RESULT_OK;
		fingerIndex = HtcFingerprintManager.FP_RESULT_FAILED;
	}

	/**
	 * @exclude
	 */
	public FingerprintEvent() {
	}

	/**
	 * @exclude
	 */
	public FingerprintEvent(int eventId, int status, int imageQuality, int progress, int fingerIndex) {
		this.eventId = eventId;
		this.status = status;
		this.imageQuality = imageQuality;
		this.progress = progress;
		this.fingerIndex = fingerIndex;
	}

	/**
	 * Used only by CREATOR, so unparcelling fills every field, including version.
	 */
	private FingerprintEvent(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Clone a event
	 * 
	 * @param baseEvent event to be cloned.
	 * @exclude
	 */
	public FingerprintEvent(FingerprintEvent baseEvent) {
		// Copies all six fields, unlike the five-argument constructor, which leaves version at its
		// default.
		this.eventId = baseEvent.eventId;
		this.status = baseEvent.status;
		this.imageQuality = baseEvent.imageQuality;
		this.progress = baseEvent.progress;
		this.fingerIndex = baseEvent.fingerIndex;
		this.version = baseEvent.version;
	}

	/**
	 * @exclude
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @exclude
	 */
	public void readFromParcel(Parcel source) {
		// Reads six ints in the same order writeToParcel writes them; adding, removing or
		// reordering a field on one side misaligns every later field.
		this.eventId = source.readInt();
		this.status = source.readInt();
		this.imageQuality = source.readInt();
		this.progress = source.readInt();
		this.fingerIndex = source.readInt();
		this.version = source.readInt();
	}

	/**
	 * @exclude
	 */
	@Override
	public String toString() {
		String fpEvent = "[FPEvent]";
		fpEvent += " eventId = " + eventId;
		fpEvent += ", st = " + status;
		fpEvent += ", imgQ = " + imageQuality;
		fpEvent += ", pr = " + progress;
		fpEvent += ", fId = " + fingerIndex;
		fpEvent += ", ver = " + version;
		return fpEvent;
	}

	/**
	 * @exclude
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match readFromParcel: eventId, status, imageQuality, progress, fingerIndex,
		// version.
		dest.writeInt(this.eventId);
		dest.writeInt(this.status);
		dest.writeInt(this.imageQuality);
		dest.writeInt(this.progress);
		dest.writeInt(this.fingerIndex);
		dest.writeInt(this.version);
	}

}
