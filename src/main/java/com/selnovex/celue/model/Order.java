/*
 * One fund-flow line as a bean: the amount and the balance are doubles, while labels, date, time,
 * weekday and flow type stay strings.
 */
package com.selnovex.celue.model;

/**
 * One line of the fund flow (A002).
 */
public class Order {
    private String item;
    private String dateDesc;
    private String timeDesc;
    private String week;
    // C recharge, D withdraw, I invest, P profit, R red packet
    private String flowType;
    // > 0 is income
    private double incomeOutcome;
    /**
     * Stored as given; nothing here derives it from incomeOutcome.
     */
    private double accountBalance;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDateDesc() {
        return dateDesc;
    }

    public void setDateDesc(String dateDesc) {
        this.dateDesc = dateDesc;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public double getIncomeOutcome() {
        return incomeOutcome;
    }

    public void setIncomeOutcome(double incomeOutcome) {
        this.incomeOutcome = incomeOutcome;
    }

    public double getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(double accountBalance) {
        this.accountBalance = accountBalance;
    }
}
