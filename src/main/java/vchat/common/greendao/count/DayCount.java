/*
 * greenDAO entity for table DAY_COUNT with the columns day, model and count, named by @Property.
 * The unique index gives each pair of day and model a single row, so a second row for the same
 * pair breaks the index.
 */
package vchat.common.greendao.count;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

/**
 * One counter per day index and model name.
 */
@Entity(nameInDb = "DAY_COUNT", indexes = {@Index(value = "day ASC,model ASC", unique = true)})
public class DayCount {

    @Property(nameInDb = "day")
    private long day;

    @Property(nameInDb = "model")
    private String model;

    // A primitive int, stored NOT NULL; an object made with the no-argument constructor holds 0.
    @Property(nameInDb = "count")
    private int count;


    public DayCount(long day, String model, int count) {
        this.day = day;
        this.model = model;
        this.count = count;
    }

    public DayCount() {
    }

    public long getDay() {
        return this.day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
