package com.guoziwei.klinelib.model;

/**
 * Stands in for klinelib's HisData (com.guoziwei.klinelib.model.HisData): one point of a
 * time-share or K-line chart. Volume is a whole count, amount a decimal, date in milliseconds.
 */
public class HisData {
    private double open;
    private double close;
    private double high;
    private double low;
    private long vol;
    private double amountVol;
    private long date;

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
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

    public long getVol() {
        return vol;
    }

    public void setVol(long vol) {
        this.vol = vol;
    }

    public double getAmountVol() {
        return amountVol;
    }

    public void setAmountVol(double amountVol) {
        this.amountVol = amountVol;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
