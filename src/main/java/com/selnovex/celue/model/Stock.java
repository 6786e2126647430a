/*
 * A plain data holder for one stock: its identity (code, name, jianpin), server flags kept as ints
 * and strings, and one quote made of price, limit, range and volume fields. Each field has a plain
 * getter and setter with no checks, rounding or derived values, so whatever the JSON binding or a
 * caller writes is what every reader sees. Flags follow the value conventions noted on each field.
 * Nothing in the class keeps the numeric fields and their text forms in step.
 */
package com.selnovex.celue.model;

/**
 * One stock with its latest quote. Filled by fastjson from the stock lists and quotes (S001, S002,
 * S007, S008, S012, S016, B007); the websocket pushes then overwrite the quote fields in place.
 * The search history keeps only name, code and jianpin, built with the three-argument constructor.
 */
public class Stock {
    private String stockCode;
    private String stockName;
    // pinyin initials, matched by the local search
    private String stockJianpin;
    // 1 = in the user's watchlist
    private int isAdded;
    // 0 = cannot be traded
    private int isTradable;
    // 1 = strategies can be bought on it
    private int inContractsPool;
    // "H" = high risk
    private String riskLevel;
    // "P" = suspended
    private String stockStatus;
    // 1 up, -1 down, 0 unchanged
    private int changeDirection;
    /**
     * trade, change, changePercent, high, low, amplitude and surgedLimit are doubles, while
     * openPrice, preClose, close and declineLimit below are floats. Copying a value from one group
     * to the other changes its precision, and the two limit fields sit in different groups.
     */
    private double trade;
    private double change;
    private double changePercent;
    private double high;
    private double low;
    private double amplitude;
    private double surgedLimit;
    private float openPrice;
    private float preClose;
    private float close;
    private float declineLimit;
    /**
     * amount and volume are ints, so they hold at most 2,147,483,647. amountText and volumeText
     * are separate strings, and nothing here derives them from the numbers.
     */
    private int amount;
    private int volume;
    private String amountText;
    private String volumeText;
    /**
     * The date and time are kept as the strings received and are never parsed here.
     */
    private String tradeDate;
    private String tradeTime;

    /**
     * The no-argument constructor is what the reflection-based JSON binding uses. It leaves every
     * number at 0 and every string null until the setters fill them.
     */
    public Stock() {
    }

    /**
     * Parameter order is name, code, jianpin, which differs from the field order, so swapped
     * arguments compile without error. Every other field stays at its default. For example, such a
     * Stock reports isTradable 0, which by that field's convention means it cannot be traded, and
     * changeDirection 0.
     */
    public Stock(String stockName, String stockCode, String stockJianpin) {
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.stockJianpin = stockJianpin;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockJianpin() {
        return stockJianpin;
    }

    public void setStockJianpin(String stockJianpin) {
        this.stockJianpin = stockJianpin;
    }

    public int getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(int isAdded) {
        this.isAdded = isAdded;
    }

    public int getIsTradable() {
        return isTradable;
    }

    public void setIsTradable(int isTradable) {
        this.isTradable = isTradable;
    }

    public int getInContractsPool() {
        return inContractsPool;
    }

    public void setInContractsPool(int inContractsPool) {
        this.inContractsPool = inContractsPool;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public int getChangeDirection() {
        return changeDirection;
    }

    /**
     * changeDirection is stored as given and is not derived from the sign of change. A caller that
     * updates one must update the other to keep them consistent.
     */
    public void setChangeDirection(int changeDirection) {
        this.changeDirection = changeDirection;
    }

    public double getTrade() {
        return trade;
    }

    /**
     * The quote setters take values as they are, with no range check. A zero price is stored like
     * any other.
     */
    public void setTrade(double trade) {
        this.trade = trade;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(double changePercent) {
        this.changePercent = changePercent;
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

    public double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public double getSurgedLimit() {
        return surgedLimit;
    }

    public void setSurgedLimit(double surgedLimit) {
        this.surgedLimit = surgedLimit;
    }

    public float getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(float openPrice) {
        this.openPrice = openPrice;
    }

    public float getPreClose() {
        return preClose;
    }

    public void setPreClose(float preClose) {
        this.preClose = preClose;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public float getDeclineLimit() {
        return declineLimit;
    }

    public void setDeclineLimit(float declineLimit) {
        this.declineLimit = declineLimit;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getVolumeText() {
        return volumeText;
    }

    public void setVolumeText(String volumeText) {
        this.volumeText = volumeText;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }
}
