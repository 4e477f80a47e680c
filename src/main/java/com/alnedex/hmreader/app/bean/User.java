package com.alnedex.hmreader.app.bean;

/**
 * The signed-in user, or a guest holding only the stored user id.
 */
public class User {

    /**
     * A guest has only userId set, and the balances are then null.
     */
    public String userId;
    /**
     * The balances are text as received and are not parsed here.
     */
    private String balance;
    private String vt9Balance;
    //1 为开启收费
    private int chargeSwitch;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVt9Balance() {
        return vt9Balance;
    }

    public void setVt9Balance(String vt9Balance) {
        this.vt9Balance = vt9Balance;
    }

    public int getChargeSwitch() {
        return chargeSwitch;
    }
}
