// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public class TransactionContext {
    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionName(String transactionName) {
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
    }
}
