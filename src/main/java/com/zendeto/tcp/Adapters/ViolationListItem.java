/*
 * Holds one offence category: a display name, penalty text that stays null until set, and a
 * drawable resource id for its thumbnail, with plain getters and setters that do no checks.
 */
package com.zendeto.tcp.Adapters;

public class ViolationListItem {
    private String mName;
    private String penality;

    private int mThumbnail;
    private int mDisclosureBtn;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
    public void setPenality(String name) {
        this.penality = name;
    }

    public int getThumbnail() {
        return mThumbnail;
    }

    public String getPenality() {
        return penality;
    }

    public void setThumbnail(int thumbnail) {
        this.mThumbnail = thumbnail;
    }
}
