/*
 * Gathers one night club session's host, guest, start and end times, gift, gift count and club
 * type. Each value is stored and read through plain setters and getters, with no checks between
 * them.
 */
package vchat.common.event;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;

public class NightClubEvent {

    UserBase host;//主人
    UserBase guest;//客人
    long startTime;//开始时间
    long endTime;//结束时间
    /**
     * giftCount, gift and clubType change only through their setters, so a new event holds 0, null
     * and 0.
     */
    int giftCount;
    GiftBean gift;
    int clubType;


    public UserBase getHost() {
        return host;
    }

    public UserBase getGuest() {
        return guest;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public GiftBean getGift() {
        return gift;
    }

    public int getClubType() {
        return clubType;
    }

    public void setGuest(UserBase guest) {
        this.guest = guest;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHost(UserBase host) {
        this.host = host;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public void setClubType(int clubType) {
        this.clubType = clubType;
    }
    public void resetGiftCount(int giftCount){
    }
    public void bindUser(UserBase user){}

}
