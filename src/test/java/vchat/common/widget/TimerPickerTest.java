/*
 * Builds a TimerPicker whose IPickerDialog container puts the picker's root layout into a plain
 * LinearLayout, so its columns can be found and driven without a dialog window. Each test sets a
 * selected time, calls display() and then show(), and show() delivers a Date to the builder's
 * listener, which writes it into picked[0]. Expected values come from day(), so comparisons are by
 * exact milliseconds at local midnight.
 */
package vchat.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.widget.PickerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/**
 * The birthday step rests on TimerPicker: the picker sits in its container, a selected time outside the
 * allowed range is moved into it, and show() hands the selected day to the listener.
 */
@RunWith(RobolectricTestRunner.class)

public class TimerPickerTest {

    /**
     * clear() resets the time-of-day fields, so two calls for the same date give equal
     * milliseconds. Calendar months start at 0, so day(1990, 2, 20) sets MONTH to 1.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    /** A year-month-day picker for 1979-01-01 to 2000-06-15, laid out in the container, handing its day to picked[0]. */
    private static TimerPicker picker(Activity activity, LinearLayout container, Date[] picked) {
        // showDialog does nothing, so show() only hands the selection to the listener; onCreate
        // has already run by the time build() returns.
        return new TimerPicker.Builder(activity, 7, (p, date) -> picked[0] = date)
                .setContainer(new IPickerDialog() {
                    @Override
                    public void onCreate(BasePicker basePicker) {
                        container.addView(basePicker.getRootLayout());
                    }

                    @Override
                    public void showDialog() {
                    }
                })
                .setRange(day(1979, 1, 1), day(2000, 6, 15))
                .build();
    }

    @Test
    public void showHandsOverTheSelectedDayWithinTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        Date[] picked = new Date[1];
        TimerPicker picker = picker(activity, container, picked);
        // The single child is the picker's root layout, added by onCreate during build().
        assertEquals(1, container.getChildCount());

        // 2005-03-10 lies after the range end of 2000-06-15, so the picker moves it to exactly
        // that end day.
        picker.setSelectedTime(day(2005, 3, 10));
        picker.display();
        picker.show();
        assertNotNull(picked[0]);
        assertEquals(day(2000, 6, 15), picked[0].getTime());

        picker.setSelectedTime(day(1990, 2, 20));
        picker.display();
        picker.show();
        assertEquals(day(1990, 2, 20), picked[0].getTime());
    }

    @Test
    public void pickingAShorterMonthOnTheLastDayKeepsThatMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        Date[] picked = new Date[1];
        TimerPicker picker = picker(activity, container, picked);
        // January 31 is chosen first. February 1990 has 28 days because 1990 is not a leap year,
        // so switching the month column must give 1990-02-28 and stay in February.
        picker.setSelectedTime(day(1990, 1, 31));
        picker.display();

        // the user turns the month column from January to February
        PickerView<?> months = container.findViewWithTag(2);
        months.setSelectedPosition(1);
        // setSelectedPosition alone is not reported; the ACTION_UP event makes the column pass its
        // new position to the picker.
        months.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        picker.show();
        assertEquals(day(1990, 2, 28), picked[0].getTime());
    }
}
