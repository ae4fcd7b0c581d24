/*
 * Event value reporting how far offline message fetching has got: seconds waited, messages
 * fetched, total expected and whether the fetch has finished.
 */
package com.dradebex.hailiaosdk.event;

public class GetOfflineEvent {

    private int sentWaitSec; // 已经等待了几秒

    private int msgGetted; // 已经获取了多少条

    private int msgTotal; // 一共有多少条

    private boolean complete;


    public int getSentWaitSec() {
        return sentWaitSec;
    }

    public void setSentWaitSec(int sentWaitSec) {
        this.sentWaitSec = sentWaitSec;
    }

    /**
     * Arguments go in the order seconds, fetched, total, complete. For example, (3, 2, 10, false)
     * reports 3 seconds waited with 2 of 10 messages fetched and the fetch still running.
     */
    public GetOfflineEvent(int sentWaitSec, int msgGettedCount, int msgTotal,boolean complete) {
        this.sentWaitSec = sentWaitSec;
        this.msgTotal = msgTotal;
        this.complete = complete;
        this.msgGetted = msgGettedCount;
    }

    public int getMsgGetted() {
        return msgGetted;
    }

    public void setMsgGetted(int msgGetted) {
        this.msgGetted = msgGetted;
    }

    public int getMsgTotal() {
        return msgTotal;
    }

    public void setMsgTotal(int msgTotal) {
        this.msgTotal = msgTotal;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
