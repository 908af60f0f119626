package vchat.common.widget;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The pages of a SmartTabLayout pager, one Fragment per FragmentPagerItem, titled by the items.
 */
public class FragmentPagerAdapterCompat extends FragmentPagerItemAdapter {

    public FragmentPagerAdapterCompat(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }
}
