/*
 * Plain value holder for one speed-limit card: a heading, three limit strings and a drawable
 * resource id, set by SpeedCardAdapter when it builds its list and read back when a card is bound.
 */
package com.zendeto.tcp;

public class SpeedLimitItem {

    private String speedhead;
    private String schzone;
    private String ctzone;
    private String ozone;
    /**
     * Drawable resource id passed to ImageView.setImageResource; it holds zero until set.
     */
    private int speedThumbnail;

    public String getSpeedhead() {
        return speedhead;
    }

    public void setSpeedhead(String speedhead) {
        this.speedhead = speedhead;
    }

    public String getSchzone() {
        return schzone;
    }

    public void setSchzone(String schzone) {
        this.schzone = schzone;
    }

    public String getCtzone() {
        return ctzone;
    }

    public void setCtzone(String ctzone) {
        this.ctzone = ctzone;
    }

    public String getOzone() {
        return ozone;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public int getSpeedThumbnail() {
        return speedThumbnail;
    }

    public void setSpeedThumbnail(int speedThumbnail) {
        this.speedThumbnail = speedThumbnail;
    }

}
