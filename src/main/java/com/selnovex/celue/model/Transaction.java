package com.selnovex.celue.model;

/**
 * An entry of the new-order list (P003). Its fields are not read anywhere yet.
 */
public class Transaction {
}
