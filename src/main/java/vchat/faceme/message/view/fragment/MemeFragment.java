/*
 * Hosts the meme panel: a ViewPager and bottom tab icons whose pages MemePresenter builds.
 * initView passes the child fragment manager and a type string from the arguments to the
 * presenter. Every tab tap is forwarded to the presenter, and onDestroy releases it after the
 * superclass teardown. MemeFragment_ViewBinding binds the views and the click handler.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.brinotia.deercommon.base.BaseFragment;

import vchat.faceme.message.R;
import vchat.faceme.message.presenter.MemePresenter;

public class MemeFragment extends BaseFragment<MemePresenter> {
    @BindView(R.id.meme_main_layout)
    public ViewPager mViewPage;
    @BindView(R.id.meme_main_tab_gif)
    public ImageView mTabGifView;
    @BindView(R.id.meme_main_tab_record)
    public ImageView mRecordView;

    @Override
    protected void initView(View view) {
        String type = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The type stays empty when there are no arguments or the key is absent. The key is
            // the package name string.
            type = bundle.getString("vchat.faceme.message.view.fragment", "");
        }
        presenter.initPages(getChildFragmentManager(), type);
    }

    /**
     * The emo tab has no field in this class, but its clicks still arrive here.
     */
    @OnClick({R.id.meme_main_tab_gif, R.id.meme_main_tab_emo, R.id.meme_main_tab_record})
    public void onBottomItemClicked(View view) {
        presenter.handleTabClick(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meme;
    }

    @Override
    protected MemePresenter createPresenter() {
        return new MemePresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

}
