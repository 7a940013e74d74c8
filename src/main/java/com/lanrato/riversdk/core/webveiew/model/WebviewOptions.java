/*
 * Three display flags, all false by default, passed between components as a Parcelable. Each flag
 * is written as one byte, 1 for true and 0 for false. The bytes are read back in the same order,
 * so the Parcel constructor and writeToParcel must list the fields identically.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Display options of the SDK web view: transparent background, back key finishes the page, no
 * toolbar.
 */
public class WebviewOptions implements Parcelable {
    private boolean transparent;
    private boolean backToFinish;
    private boolean hideToolbar;

    public WebviewOptions() {
    }

    protected WebviewOptions(Parcel in) {
        // Any nonzero byte reads as true.
        transparent = in.readByte() != 0;
        backToFinish = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order: transparent, backToFinish, hideToolbar.
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * Android needs this public static field named CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };
}
