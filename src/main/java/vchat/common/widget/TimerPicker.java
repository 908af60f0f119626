package vchat.common.widget;

import android.content.Context;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A date picker on the pickerview columns: year, month and day columns, as the type's bits ask
 * (1 year, 2 month, 4 day), limited to a range. The picker sits in its container; show() hands the
 * selected date to the OnTimeSelectListener.
 */
public class TimerPicker extends BasePicker {
    private static final int TYPE_YEAR = 0x01;
    private static final int TYPE_MONTH = 0x02;
    private static final int TYPE_DAY = 0x04;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimerPicker picker, Date date);
    }

    /**
     * The text of one row: mode is the column (1 year, 2 month, 4 day), index the row and time the
     * value of the row (a year, a month from 1 to 12 or a day of the month).
     */
    public interface Formatter {
        CharSequence format(TimerPicker picker, int mode, int index, long time);
    }

    private final int type;
    private final OnTimeSelectListener listener;
    private Formatter formatter;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private PickerView<CharSequence> yearView;
    private PickerView<CharSequence> monthView;
    private PickerView<CharSequence> dayView;
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();

    private TimerPicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        start.setTimeInMillis(0);
        end.set(2100, Calendar.DECEMBER, 31);
    }

    private void createColumns() {
        if ((type & TYPE_YEAR) != 0) {
            yearView = createPickerView(TYPE_YEAR, 1.2f);
            yearView.setOnSelectedListener((view, position) -> {
                setKeepingDay(Calendar.YEAR, years.get(position));
                display();
            });
        }
        if ((type & TYPE_MONTH) != 0) {
            monthView = createPickerView(TYPE_MONTH, 1f);
            monthView.setOnSelectedListener((view, position) -> {
                setKeepingDay(Calendar.MONTH, months.get(position) - 1);
                display();
            });
        }
        if ((type & TYPE_DAY) != 0) {
            dayView = createPickerView(TYPE_DAY, 1f);
            dayView.setOnSelectedListener((view, position) -> {
                selected.set(Calendar.DAY_OF_MONTH, days.get(position));
                display();
            });
        }
    }

    private void setKeepingDay(int field, int value) {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(field, value);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The time the columns start from; display() shows it.
     */
    public void setSelectedTime(long millis) {
        selected.setTimeInMillis(millis);
    }

    /**
     * Fills the columns for the selected time, moved into the range first. A month or day that
     * does not exist in the new year or month becomes the nearest that does.
     */
    public void display() {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        fill(years, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        int firstMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int lastMonth = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        fill(months, firstMonth, lastMonth);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == firstMonth && firstMonth == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == lastMonth && lastMonth == end.get(Calendar.MONTH) + 1;
        fill(days, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        show(yearView, TYPE_YEAR, years, year);
        show(monthView, TYPE_MONTH, months, month);
        show(dayView, TYPE_DAY, days, selected.get(Calendar.DAY_OF_MONTH));
    }

    private static void fill(List<Integer> values, int from, int to) {
        values.clear();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
    }

    private void show(PickerView<CharSequence> view, int mode, List<Integer> values, int value) {
        if (view == null) {
            return;
        }
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            texts.add(formatter != null ? formatter.format(this, mode, i, values.get(i)) : String.valueOf(values.get(i)));
        }
        view.setItems(texts);
        view.setSelectedPosition(Math.max(0, values.indexOf(value)));
    }

    /**
     * The picker has no dialog of its own to confirm: showing it hands the selected date over.
     */
    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onTimeSelect(this, selected.getTime());
        }
    }

    public static class Builder {
        private final TimerPicker picker;
        private IPickerDialog container;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimerPicker(context, type, listener);
        }

        /**
         * Where the picker's columns are put.
         */
        public Builder setContainer(IPickerDialog container) {
            this.container = container;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            picker.formatter = formatter;
            return this;
        }

        public Builder setRange(long startMillis, long endMillis) {
            picker.start.setTimeInMillis(startMillis);
            picker.end.setTimeInMillis(endMillis);
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            picker.setInterceptor(interceptor);
            return this;
        }

        public TimerPicker build() {
            picker.createColumns();
            if (container != null) {
                picker.setPickerDialog(container);
            }
            return picker;
        }
    }
}
