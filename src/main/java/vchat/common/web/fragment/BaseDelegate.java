/*
 * Fragment base whose view comes from getLayout, either a layout resource id to inflate or a
 * ready-made View. That view is passed to initView before being returned.
 */
package vchat.common.web.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseDelegate extends Fragment {
    public abstract Object getLayout();

    public abstract void initView(@Nullable Bundle savedInstanceState, @NonNull View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // getLayout is called again in each branch, so it should return the same value every time.
        // Anything other than an Integer or a View, null included, throws ClassCastException.
        if (getLayout() instanceof Integer) {
            rootView = inflater.inflate((Integer) getLayout(), container, false);
        } else if (getLayout() instanceof View) {
            rootView = (View) getLayout();
        } else {
            throw new ClassCastException("type of setLayout() must be int or View!");
        }
        initView(savedInstanceState, rootView);
        return rootView;
    }
}
