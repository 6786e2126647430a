package com.selnovex.celue.model;

import java.io.Serializable;

/**
 * A bound bank card (M006/M007). Serializable because the withdraw screen passes it on in an
 * Intent.
 */
public class BankCard implements Serializable {
    // the card's id on the server, not an identity number
    private String idCard;
    private String bankId;
    private String bankName;
    // shown as the server sends it
    private String cardNo;
    // card holder
    private String name;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
