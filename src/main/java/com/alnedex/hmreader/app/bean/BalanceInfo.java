package com.alnedex.hmreader.app.bean;

/**
 * The user's balances: the app's own and the VT9 one.
 */
public class BalanceInfo {

    /**
     * Balances stay as received strings. No parsing or arithmetic happens here.
     */
    private String balance;
    private String vt9Balance;

    public String getBalance() {
        return balance;
    }

    public String getVt9Balance() {
        return vt9Balance;
    }
}
