/*
 * One time-sharing point as a bean: the price is a double, while date, time and volume stay
 * strings in their given formats.
 */
package com.selnovex.celue.model;

/**
 * One minute point of the time-sharing chart (S004).
 */
public class LineModel {
    // yyyyMMdd
    private String date;
    // HHmmss
    private String time;
    /**
     * Reads 0.0 when never set.
     */
    private double price;
    // may end in 手
    private String volumeText;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getVolumeText() {
        return volumeText;
    }

    public void setVolumeText(String volumeText) {
        this.volumeText = volumeText;
    }
}
