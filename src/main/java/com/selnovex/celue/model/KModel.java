/*
 * One K-line day as a bean: the four prices are doubles ready for charting, while date, volume and
 * amount stay strings.
 */
package com.selnovex.celue.model;

/**
 * One day of the K-line (S005). volume and amount stay text because they may carry a unit.
 */
public class KModel {
    // yyyyMMdd
    private String date;
    /**
     * Unset prices read 0.0, and open, high, low and close are not checked against each other.
     */
    private double open;
    private double high;
    private double low;
    private double close;
    private String volume;
    private String amount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
