/*
 * An in-app notification type that adds an optional title, a title color and an image-fade flag to
 * the data the superclass holds, built either from a JSON description or from a Parcel. The Parcel
 * layout is the superclass fields, then the title, the color and one byte, and the private
 * constructor must read them back in that order. Both construction paths leave the fade flag true.
 */
package com.lansavio.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PBInAppNotification extends InAppNotification {
    /**
     * Android uses this to rebuild instances from a Parcel, and it delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PBInAppNotification> CREATOR = new Parcelable.Creator<PBInAppNotification>() {
        public PBInAppNotification createFromParcel(Parcel in) {
            return new PBInAppNotification(in);
        }

        public PBInAppNotification[] newArray(int size) {
            return new PBInAppNotification[size];
        }
    };
    private final String mTitle;
    private final String mTitleColor;
    private final boolean mShouldFadeImage;

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass fields.
     * The trailing byte written there is the fade flag.
     */
    private PBInAppNotification(Parcel in) {
        super(in);
        this.mTitle = in.readString();
        this.mTitleColor = in.readString();
        this.mShouldFadeImage = in.readByte() != 0;
    }

    PBInAppNotification(JSONObject description) throws BadDecideObjectException {
        super(description);

        try {
            this.mTitle = JSONUtils.optionalStringKey(description, "title");
            this.mTitleColor = JSONUtils.optionalStringKey(description, "titleColor");
            // The fade flag is set to true here without reading any key from the JSON.
            this.mShouldFadeImage = true;
        } catch (JSONException e) {
            // A JSONException from reading the title keys is wrapped so callers see only
            // BadDecideObjectException.
            throw new BadDecideObjectException("Notification JSON was unexpected or bad", e);
        }
    }

    public boolean hasTitle() {
        // Any non-null title counts, including an empty string.
        return this.mTitle != null;
    }

    public String getTitle() {
        return this.mTitle;
    }

    String getTitleColor() {
        return this.mTitleColor;
    }

    public boolean shouldFadeImage() {
        return this.mShouldFadeImage;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.mTitle);
        out.writeString(this.mTitleColor);
        // A constant 1 is written, so the Parcel constructor's `!= 0` check always reads back
        // true.
        out.writeByte((byte) 1);
    }

    @Override
    public Type getType() {
        return Type.INAPPNOTIFICATION;
    }
}
