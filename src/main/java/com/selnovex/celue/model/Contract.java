/*
 * Carries one settled strategy as a plain bean: each private field has a getter and a setter, with
 * no logic between them. Only the profit or loss is a double. Every price, amount, count, date and
 * fee stays the String it was given, so callers format or parse it themselves. The implicit
 * no-argument constructor and matching get/set names let bean-based mappers such as fastjson fill
 * it.
 */
package com.selnovex.celue.model;

/**
 * A settled strategy (S009 for DM, S019 for JC). Only tradeProfitLoss is compared; the other
 * values are shown as the server sends them. The overnight fields are JC's, the deferred ones DM's.
 */
public class Contract {
    /**
     * Kept as text, so leading zeros or letters in the id stay intact.
     */
    private String orderId;
    private String stockName;
    private String stockCode;
    /**
     * Prices stay strings, so the decimals shown match the text received; nothing here rounds
     * them.
     */
    private String buyPrice;
    private String sellPrice;
    /**
     * Reads 0.0 when never set, so a missing result looks like break-even rather than absent.
     */
    private double tradeProfitLoss;
    private String tradePrincipal;
    /**
     * The quantity is held only as text; there is no numeric form.
     */
    private String tradeNumberText;
    private String positionDays;
    /**
     * Date and time are separate strings; joining or parsing them is left to the caller.
     */
    private String buyDate;
    private String buyTime;
    private String sellDate;
    private String sellTime;
    /**
     * Held as given; no set of allowed values is checked.
     */
    private String closeMethod;
    private String performanceBond;
    private String addDepositAmount;
    private String returnDeposit;
    private String serviceFee;
    /**
     * Either pair stays null when a record never sets it.
     */
    private String totalOvernightFee;
    private String totalOvernightDays;
    private String totalDeferredFee;
    private String totalDeferredDays;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    /**
     * A primitive, so it never returns null, unlike the String getters.
     */
    public double getTradeProfitLoss() {
        return tradeProfitLoss;
    }

    public void setTradeProfitLoss(double tradeProfitLoss) {
        // No rounding and no sign check; negative values pass through as given.
        this.tradeProfitLoss = tradeProfitLoss;
    }

    public String getTradePrincipal() {
        return tradePrincipal;
    }

    public void setTradePrincipal(String tradePrincipal) {
        this.tradePrincipal = tradePrincipal;
    }

    public String getTradeNumberText() {
        return tradeNumberText;
    }

    public void setTradeNumberText(String tradeNumberText) {
        this.tradeNumberText = tradeNumberText;
    }

    public String getPositionDays() {
        return positionDays;
    }

    public void setPositionDays(String positionDays) {
        this.positionDays = positionDays;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getSellDate() {
        return sellDate;
    }

    public void setSellDate(String sellDate) {
        this.sellDate = sellDate;
    }

    public String getSellTime() {
        return sellTime;
    }

    public void setSellTime(String sellTime) {
        this.sellTime = sellTime;
    }

    public String getCloseMethod() {
        return closeMethod;
    }

    public void setCloseMethod(String closeMethod) {
        this.closeMethod = closeMethod;
    }

    public String getPerformanceBond() {
        return performanceBond;
    }

    public void setPerformanceBond(String performanceBond) {
        this.performanceBond = performanceBond;
    }

    public String getAddDepositAmount() {
        return addDepositAmount;
    }

    public void setAddDepositAmount(String addDepositAmount) {
        this.addDepositAmount = addDepositAmount;
    }

    public String getReturnDeposit() {
        return returnDeposit;
    }

    public void setReturnDeposit(String returnDeposit) {
        this.returnDeposit = returnDeposit;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getTotalOvernightFee() {
        return totalOvernightFee;
    }

    public void setTotalOvernightFee(String totalOvernightFee) {
        this.totalOvernightFee = totalOvernightFee;
    }

    public String getTotalOvernightDays() {
        return totalOvernightDays;
    }

    public void setTotalOvernightDays(String totalOvernightDays) {
        this.totalOvernightDays = totalOvernightDays;
    }

    public String getTotalDeferredFee() {
        return totalDeferredFee;
    }

    public void setTotalDeferredFee(String totalDeferredFee) {
        this.totalDeferredFee = totalDeferredFee;
    }

    public String getTotalDeferredDays() {
        return totalDeferredDays;
    }

    public void setTotalDeferredDays(String totalDeferredDays) {
        this.totalDeferredDays = totalDeferredDays;
    }
}
