/*
 * Binds a user's age, sex and star-sign badges into an inflated detail layout. The age and sex
 * pill is hidden when there is neither an age nor a sex value of 1 or 2. Otherwise sex picks the
 * icon and background, and age fills the text. The star-sign icon comes from the birthday
 * timestamp through ConstellationHelper, only when the caller asks for it.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Calendar
import java.util.Date

import vchat.common.R
import vchat.common.greendao.user.User
import vchat.common.helper.ConstellationHelper

class UserDetailView : FrameLayout {
    init {
        LayoutInflater.from(context).inflate(R.layout.user_detail_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * A null user changes nothing, so views keep whatever the previous binding set.
     */
    fun bindUser(user: User?, show: Boolean) {
        user?.let {
            // Because the Elvis operator binds tighter than ==, this reads as age == null; the
            // pill hides only when age is absent and sex is not 1 or 2.
            if ((it.age ?: null == null) && it.sex != 1 && it.sex != 2) {
                findViewById<LinearLayout>(R.id.age_sex).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.age_sex).visibility = View.VISIBLE
                // Sex 1 and 2 choose their own icon and pill background; any other value hides the
                // icon but keeps a neutral background, since age alone can still show the pill.
                when (it.sex) {
                    1 -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.sex_view).setImageResource(R.mipmap
                                .contact_ic_male)
                        findViewById<LinearLayout>(R.id.age_sex).setBackgroundResource(R.drawable
                                .user_detal_sex_bg_male)
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.sex_view).setImageResource(R.mipmap
                                .contact_ic_female)
                        findViewById<LinearLayout>(R.id.age_sex).setBackgroundResource(R.drawable
                                .user_detal_sex_bg_female)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.age_sex).setBackgroundResource(R.drawable
                                .user_detal_sex_bg)
                    }
                }
                // Checks only whether age is non-null; no range check is applied before the text
                // is shown.
                if (it.age ?: null != null) {
                    findViewById<TextView>(R.id.age_view).text = "${it.age}"
                    findViewById<TextView>(R.id.age_view).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.age_view).visibility = View.GONE
                }
            }

            // birthdayTime is read as epoch milliseconds through Date. A value of 0 or below, or
            // show being false, hides the icon.
            if (it.birthdayTime > 0 && show) {
                try {
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.setTime(Date(it.birthdayTime))
                    val constellation = ConstellationHelper.getConstellationRes(calendar)
                    findViewById<ImageView>(R.id.constellation_view).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.constellation_view).setImageResource(constellation)
                } catch (e: Exception) {
                    findViewById<ImageView>(R.id.constellation_view).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.constellation_view).visibility = View.GONE
            }
        }
    }
}
