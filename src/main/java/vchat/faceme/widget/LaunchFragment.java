/*
 * Splash fragment that starts secondary config loading and ad fetching, then asks LaunchPresenter
 * to check the launch type and request an opening ad. The presenter calls back through the
 * LaunchContract.View methods: playLaunchAnimation plays the SVGA launch animation, showSplashView
 * lays an ad view over the root layout, and jumpToMain leaves the splash. Leaving means setting
 * MainViewModel's flag to true, and the hosting activity shares that view model. initView must
 * therefore run before toNextPage, because it creates the view model and finds the views.
 */
package vchat.faceme.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import vchat.common.ad.AdManager;
import vchat.common.aspectj.DebugLog;
import vchat.common.helper.config.ConfigServiceHandler;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.util.SVGALoader;
import vchat.faceme.R;
import vchat.faceme.contract.LaunchContract;
import vchat.faceme.presenter.LaunchPresenter;
import vchat.faceme.view.MainViewModel;

@DebugLog
public class LaunchFragment extends ForegroundFragment<LaunchPresenter> implements LaunchContract.View {

    ConstraintLayout rootLayout;
    private SVGAImageView svgaImageView;
    MainViewModel viewModel;

    @Nullable
    @Override
    protected LaunchPresenter createPresenter() {
        return new LaunchPresenter();
    }

    private void initConfig() {
        ConfigServiceHandler.initSecondaryConfig(getActivity());
    }

    /**
     * Reached directly or through jumpToMain. The timeout is cancelled before the flag is raised
     * so a pending timeout cannot trigger after the host has been signalled.
     */
    public void toNextPage() {
        LogUtil.d("launch_openad", "toNextPage");
        //直接跳转到主页
        presenter.cancelTimeout();
        viewModel.getFlagData().setValue(true);
    }


    @Override
    public void playLaunchAnimation() {

        // Skips everything once the activity is gone or finishing. runOnUiThread keeps the view
        // work on the main thread whatever thread the presenter calls from.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    svgaImageView.setCallback(new SVGACallback() {
                        @Override
                        public void onRepeat() {
                            LogUtil.d("svga_openad", "onRepeat");
                        }

                        @Override
                        public void onFinished() {
                            LogUtil.d("svga_openad", "onFinished");

                        }

                        // Runs on every animation step, so the white background is reapplied each
                        // frame. The activity check keeps getContext usable.
                        @Override
                        public void onStep(int i, double v) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_shape_white_fill));
                            }
                        }
                    });

                    LogUtil.d("svga_openad", "即将开始动画");

                    // The callback is registered before loading so the first step is already seen.
                    SVGALoader.loadAnimation(svgaImageView, "launch.svga");
                }
            });
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView(View view) {
        LogUtil.i("launch_openad", "init");
        // Scoped to the activity, so the host reads the same flag; getActivity must be non-null
        // here.
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

        rootLayout = view.findViewById(R.id.root_view);
        svgaImageView = view.findViewById(R.id.svga_view);
        initConfig();
        // The views are found before the presenter calls because its callbacks use rootLayout and
        // svgaImageView.
        AdManager.getInstance().fetchAds();
        AdManager.getInstance().fetchNewAds();
        presenter.checkLaunchType();
        presenter.requestOpenAd();


    }

    @Override
    public void jumpToMain() {
        toNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation and the timeout so no callback reaches views that have been torn
        // down.
        svgaImageView.stopAnimation(true);
        presenter.cancelTimeout();
    }


    @Override
    public void showSplashView(View view) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The white, full-size view covers the launch content beneath it once added.
            view.setBackgroundColor(Color.WHITE);
            rootLayout.addView(view);
        }
    }

}
