/*
 * Mutable settings bundle for a wheel game, read and written through plain get/set pairs.
 * WheelGameManager stores one through setConfig and hands it out through getConfig.
 */
package vchat.common.voice.manager;

public class WheelGameConfig {

    /**
     * Units differ: the duration is in milliseconds with a default of 5000, while the interval
     * below is in seconds with a default of 5.
     */
    long spinDurationMillis = 5000;
    int spinIntervalSeconds = 5;
    /**
     * Fields without an initialiser stay 0 until their setter is called.
     */
    int spinCount;
    int maxPlayers;
    int spinDelay;
    int rewardAmount;
    long gameId;

    public long getSpinDurationMillis() {
        return spinDurationMillis;
    }
    public int getRewardAmount() {
        return rewardAmount;
    }
    public int getSpinDelay() {
        return spinDelay;
    }

    public void setSpinIntervalSeconds(int spinIntervalSeconds) {
        this.spinIntervalSeconds = spinIntervalSeconds;
    }
    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getSpinIntervalSeconds() {
        return spinIntervalSeconds;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /**
     * Delegates to Object.toString, so the output shows the class name and hash code, not the
     * field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public void setSpinDurationMillis(long spinDurationMillis) {
        this.spinDurationMillis = spinDurationMillis;
    }

    public void setSpinDelay(int spinDelay) {
        this.spinDelay = spinDelay;
    }

    public void setSpinCount(int spinCount) {
        this.spinCount = spinCount;
    }

    public int getSpinCount() {
        return spinCount;
    }

    public long getGameId() {
        return gameId;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

}
