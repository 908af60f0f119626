/*
 * Holds one placement of the ad config, filled by Gson from the snake_case keys. A missing key
 * leaves its field at 0 or null. clone is a shallow copy, so a copy shares its ad_load_list with
 * the original. equals and hashCode cover all ten fields.
 */
package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An ad placement from the ad config: its id, whether it is on, the sources to try in order and
 * the load, cache and refresh settings (times in seconds).
 */
public class Ads implements Cloneable {
    @SerializedName("id")
    private int id;
    /**
     * 1 when the placement is on.
     */
    @SerializedName("enable")
    private int enable;
    @SerializedName("ad_load_list")
    private ArrayList<AdItem> ad_load_list;
    @SerializedName("ad_load_timeout")
    private int ad_load_timeout;
    @SerializedName("ad_total_cache")
    private int ad_total_cache;
    @SerializedName("ad_cache_time")
    private int ad_cache_time;
    @SerializedName("ad_refresh_interval")
    private int ad_refresh_interval;
    @SerializedName("ad_position")
    private int ad_position;
    @SerializedName("newbie_refresh_time")
    private int newbie_refresh_time;
    @SerializedName("newbie_refresh_time_interval")
    private int newbie_refresh_time_interval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the value 1 counts as on; 0 or any other number is off.
     */
    public boolean isEnable() {
        return enable == 1;
    }

    /**
     * Returns the live list, which is null when the config omitted the key. Changes to it also
     * show in every clone.
     */
    public ArrayList<AdItem> getAd_load_list() {
        return ad_load_list;
    }

    public int getAd_load_timeout() {
        return ad_load_timeout;
    }

    public int getAd_total_cache() {
        return ad_total_cache;
    }

    public int getAd_cache_time() {
        return ad_cache_time;
    }

    public int getAd_refresh_interval() {
        return ad_refresh_interval;
    }

    public int getAd_position() {
        return ad_position;
    }

    public int getNewbie_refresh_time() {
        return newbie_refresh_time;
    }

    public int getNewbie_refresh_time_interval() {
        return newbie_refresh_time_interval;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields, and the list reference along with them.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Ads)) {
            return false;
        }
        Ads ads = (Ads) o;
        // AdItem keeps Object's identity equals. Two lists are therefore equal only when they hold
        // the same AdItem objects in the same order. A clone still equals its original, because
        // they share the list.
        return id == ads.id && enable == ads.enable && ad_load_timeout == ads.ad_load_timeout
                && ad_total_cache == ads.ad_total_cache && ad_cache_time == ads.ad_cache_time
                && ad_refresh_interval == ads.ad_refresh_interval && ad_position == ads.ad_position
                && newbie_refresh_time == ads.newbie_refresh_time
                && newbie_refresh_time_interval == ads.newbie_refresh_time_interval
                && Objects.equals(ad_load_list, ads.ad_load_list);
    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(id, enable, ad_load_list, ad_load_timeout, ad_total_cache, ad_cache_time,
                ad_refresh_interval, ad_position, newbie_refresh_time, newbie_refresh_time_interval);
    }
}
