/*
 * Stores the gap between the device clock and the server clock in a preferences file named
 * "server_time", so getServerTime can estimate server time from the local clock. It is a
 * double-checked lazy singleton.
 */
package com.kevin.core.http.net;

import com.blankj.utilcode.util.SPUtils;

public class ServerTimeManager {

    private static volatile ServerTimeManager instance;
    private SPUtils prefs;

    private ServerTimeManager() {
        prefs = SPUtils.getInstance("server_time");
    }

    public static ServerTimeManager getInstance() {
        if (instance == null) {
            synchronized (ServerTimeManager.class) {
                if (instance == null) {
                    instance = new ServerTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 传进来一个服务器的毫秒数，保存与本地差值
     */
    public void setServerTime(long time) {
        // Example: local 105000 ms and server 100000 ms give an offset of 5000, and getServerTime
        // later returns local time minus 5000.
        long diff = System.currentTimeMillis() - time;
        prefs.put("offset", diff);
    }

    public long getServerTime() {
        // Before any server time is saved, the offset is 0 and local time is returned.
        long offset = prefs.getLong("offset", 0l);
        return System.currentTimeMillis() - offset;
    }

}
