package com.selnovex.celue.model;

/**
 * An entry of the money detail list (A002 items). Its fields are not read anywhere yet.
 */
public class MoneyDetail {
}
