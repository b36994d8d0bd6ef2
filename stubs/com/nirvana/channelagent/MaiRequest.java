// Stand-in for the game engine's purchase request (com.nirvana), which can't be had here.
package com.nirvana.channelagent;

public class MaiRequest {
    private final String orderId;
    private final int moneyAmount;

    public MaiRequest(String orderId, int moneyAmount) {
        this.orderId = orderId;
        this.moneyAmount = moneyAmount;
    }

    public String GetOrderId() {
        return orderId;
    }

    public int GetMoneyAmount() {
        return moneyAmount;
    }
}
