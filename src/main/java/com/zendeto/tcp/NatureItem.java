/*
 * Plain mutable holder for one emergency-number card: a title, the number text in des, and a
 * drawable resource id for its picture.
 */
package com.zendeto.tcp;

/**
 * One emergency-number card: name, number text and a drawable resource ID.
 */
public class NatureItem {

    private String name;
    private String des;
    /**
     * Holds an R.drawable id, not an image. An unset field stays 0.
     */
    private int thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

}
