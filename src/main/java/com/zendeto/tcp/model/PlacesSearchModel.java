/*
 * Plain mutable holder for one place result: a name, latitude and longitude kept as strings, an
 * icon string and a vicinity string, each read and written through a paired getter and setter with
 * no checks or conversion.
 */
package com.zendeto.tcp.model;

public class PlacesSearchModel {

    /**
     * Every field starts null, so a getter returns null for any field whose setter has not run.
     */
    private String resp_name;
    private String resp_latitude;
    private String resp_longitude;
    private String resp_icon;
    private String resp_vicinity;

    public String  getResp_name() {
        return resp_name;
    }

    public void  setResp_name(String resp_name) {
        this.resp_name = resp_name;
    }

    public String getResp_latitude() {
        return resp_latitude;
    }

    public void setResp_latitude(String resp_latitude) {
        this.resp_latitude = resp_latitude;
    }

    public String getResp_longitude() {
        return resp_longitude;
    }

    public void setResp_longitude(String resp_longitude) {
        this.resp_longitude = resp_longitude;
    }

    public String getResp_icon() {
        return resp_icon;
    }

    public void setResp_icon(String resp_icon) {
        this.resp_icon = resp_icon;
    }

    public String getResp_vicinity() {
        return resp_vicinity;
    }

    public void setResp_vicinity(String resp_vicinity) {
        this.resp_vicinity = resp_vicinity;
    }
}
