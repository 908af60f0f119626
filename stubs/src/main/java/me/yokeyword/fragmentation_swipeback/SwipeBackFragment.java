// Stand-in for Fragmentation's me.yokeyword.fragmentation_swipeback.SwipeBackFragment: a Fragment
// whose view can be closed by a swipe. The stand-in adds no swipe layer: the view is used as it
// is.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {
    protected View attachToSwipeBack(View view) {
        return view;
    }
}
