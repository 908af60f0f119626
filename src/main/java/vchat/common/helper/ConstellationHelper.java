package vchat.common.helper;

import androidx.annotation.DrawableRes;

import java.util.Calendar;

import vchat.common.R;

/**
 * The star sign of a birthday, as its icon.
 */
public class ConstellationHelper {

    /** First day of the sign that ends each month, January to December. */
    private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** Signs in order from Capricorn, whose days start in late December. */
    private static final int[] ICONS = {
            R.drawable.common_constellation_capricorn,
            R.drawable.common_constellation_aquarius,
            R.drawable.common_constellation_pisces,
            R.drawable.common_constellation_aries,
            R.drawable.common_constellation_taurus,
            R.drawable.common_constellation_gemini,
            R.drawable.common_constellation_cancer,
            R.drawable.common_constellation_leo,
            R.drawable.common_constellation_virgo,
            R.drawable.common_constellation_libra,
            R.drawable.common_constellation_scorpio,
            R.drawable.common_constellation_sagittarius,
    };

    /**
     * For example 1 January is Capricorn, 20 January Aquarius and 22 December Capricorn again.
     */
    @DrawableRes
    public static int getConstellationRes(Calendar birthday) {
        int month = birthday.get(Calendar.MONTH);
        int day = birthday.get(Calendar.DAY_OF_MONTH);
        // Before the edge day the date still belongs to the sign that began last month.
        int index = day < EDGE_DAYS[month] ? month : month + 1;
        return ICONS[index % 12];
    }
}
