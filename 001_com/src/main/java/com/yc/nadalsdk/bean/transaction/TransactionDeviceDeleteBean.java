/*
 * Gson-mapped identity of a transaction to delete on the device. It holds an int transaction code
 * and a long transaction ID, serialized under transactionCode and transactionId.
 */
package com.yc.nadalsdk.bean.transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionDeviceDeleteBean {
    /****  交易码   ****/
    @SerializedName("transactionCode")
    private int transactionCode;

    /****  交易ID   ****/
    @SerializedName("transactionId")
    private long transactionId;

    /**
     * The ID is a long, so IDs beyond int range fit. Neither value is checked.
     */
    public TransactionDeviceDeleteBean(int transactionCode, long transactionId) {
        this.transactionCode = transactionCode;
        this.transactionId = transactionId;
    }

    /**
     * The no-argument form leaves both the code and the ID at 0.
     */
    public TransactionDeviceDeleteBean() {
    }

    public int getTransactionCode() {
        return transactionCode;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionCode(int transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }
}
