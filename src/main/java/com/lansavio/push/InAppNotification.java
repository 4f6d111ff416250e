/*
 * Holds one in-app message read from its JSON or rebuilt from a Parcel; subclasses report the Type
 * and supply the Parcelable CREATOR, and the two Parcel methods here write and read the same eight
 * fields in the same order.
 */
package com.lansavio.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message as GET 2/inapp/{id} sends it: "_id" and "body" are required; "bodyColor",
 * "backgroundColor", "image", "primaryText" and "primaryCta" (the button's URL) are optional, and
 * "fadingImage" is true unless given.
 */
public abstract class InAppNotification implements Parcelable {
    private final String mId;
    private final String mBody;
    private final String mBodyColor;
    private final String mBackgroundColor;
    private final String mImageUrl;
    private final boolean mFadingImage;
    private final String mPrimaryText;
    private final String mPrimaryCta;

    public enum Type {INAPPNOTIFICATION}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one method must
     * be mirrored in the other, or every later field, and whatever follows in the parcel, is read
     * shifted.
     */
    InAppNotification(Parcel in) {
        mId = in.readString();
        mBody = in.readString();
        mBodyColor = in.readString();
        mBackgroundColor = in.readString();
        mImageUrl = in.readString();
        // The flag travels as one byte: 1 for true, 0 for false.
        mFadingImage = in.readByte() != 0;
        mPrimaryText = in.readString();
        mPrimaryCta = in.readString();
    }

    /**
     * getString throws when "_id" or "body" is missing, which becomes a BadDecideObjectException;
     * the optional keys come back null when absent or JSON null.
     */
    InAppNotification(JSONObject description) throws BadDecideObjectException {
        try {
            mId = description.getString("_id");
            mBody = description.getString("body");
            mBodyColor = JSONUtils.optionalStringKey(description, "bodyColor");
            mBackgroundColor = JSONUtils.optionalStringKey(description, "backgroundColor");
            mImageUrl = JSONUtils.optionalStringKey(description, "image");
            // With no "fadingImage" key the image fades; a value that is neither a boolean nor the
            // text "true" or "false" also gives true.
            mFadingImage = description.optBoolean("fadingImage", true);
            mPrimaryText = JSONUtils.optionalStringKey(description, "primaryText");
            mPrimaryCta = JSONUtils.optionalStringKey(description, "primaryCta");
        } catch (JSONException e) {
            throw new BadDecideObjectException("Notification JSON was unexpected or bad", e);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mBody);
        out.writeString(mBodyColor);
        out.writeString(mBackgroundColor);
        out.writeString(mImageUrl);
        out.writeByte((byte) (mFadingImage ? 1 : 0));
        out.writeString(mPrimaryText);
        out.writeString(mPrimaryCta);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public abstract Type getType();

    public String getId() {
        return mId;
    }

    public String getBody() {
        return mBody;
    }

    public String getBodyColor() {
        return mBodyColor;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean getFadingImage() {
        return mFadingImage;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public String getPrimaryCta() {
        return mPrimaryCta;
    }
}
