package com.zendeto.tcp;

/**
 * One WhatsApp contact card: name and a drawable resource ID.
 */
public class WhatsappCardItem {

    private String name;
    private int thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

}
