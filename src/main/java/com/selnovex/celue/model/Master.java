/*
 * One home-page master row as a bean. Every field is filled through its setter, and nothing is
 * derived inside the class.
 */
package com.selnovex.celue.model;

/**
 * One row of the masters' lists on the home page (T010 recent buys, T011 profit ranking). The
 * index is not in the JSON: the client numbers the ranking from 1 after parsing.
 */
public class Master {
    /**
     * No masking is applied; the getter returns the value as stored.
     */
    private String phone;
    private String stockName;
    private String stockCode;
    private String tradeTimeDesc;
    // 1 = opens the strategy tab
    private int inContractsPool;
    /**
     * Buy count, amount and price are all text, so no sum or product is computed here.
     */
    private String buyNumberText;
    private String buyAmount;
    private String buyPrice;
    /**
     * Kept as text, so any percent sign or plus or minus is whatever was set.
     */
    private String tradeProfitLossPercent;
    /**
     * Defaults to 0 until set, so an unnumbered row reads 0 while the ranking starts at 1.
     */
    private int index;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getTradeTimeDesc() {
        return tradeTimeDesc;
    }

    public void setTradeTimeDesc(String tradeTimeDesc) {
        this.tradeTimeDesc = tradeTimeDesc;
    }

    public int getInContractsPool() {
        return inContractsPool;
    }

    public void setInContractsPool(int inContractsPool) {
        this.inContractsPool = inContractsPool;
    }

    public String getBuyNumberText() {
        return buyNumberText;
    }

    public void setBuyNumberText(String buyNumberText) {
        this.buyNumberText = buyNumberText;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getTradeProfitLossPercent() {
        return tradeProfitLossPercent;
    }

    public void setTradeProfitLossPercent(String tradeProfitLossPercent) {
        this.tradeProfitLossPercent = tradeProfitLossPercent;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
