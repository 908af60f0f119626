/*
 * Shows a centred dialog that can't be cancelled. Its subscribe area pulses in scale until the
 * view is destroyed. Tapping that area opens the configured lucky-wheel H5 page, tagged with the
 * caller's source, and closes the dialog. Tapping close dismisses it and then requests an
 * interstitial ad. The animator started in onViewCreated is kept in pulseAnimator so that
 * onDestroyView can cancel it.
 */
package vchat.common.widget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;

public class GetFreeVipDialog extends CenterFragmentDialog {

    /**
     * Passed unchanged to the H5 page as its from value.
     */
    private String source;

    /**
     * Held only so onDestroyView can stop the endlessly repeating animation; it is null once the
     * view is gone.
     */
    private ValueAnimator pulseAnimator;

    public GetFreeVipDialog(String source) {

        this.source = source;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super, so the repeating animator stops writing scale values to a view
        // that is being torn down.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    protected boolean isDialogCancelable() {
        // Reports the dialog as not cancelable to the base dialog, leaving the subscribe and close
        // taps as the exits wired here.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.get_free_vip_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout subscribeLayout = view.findViewById(R.id.cl_subscribe_vip);
        subscribeLayout.setOnClickListener(v -> {
            // The URL is read from the global config's h5 settings at tap time, not when the
            // dialog is created.
            LocalH5Provider.getInstance().openUrlWithFrom(getContext(), ConfigManager.getInstance().getConfigInfo().h5.luckyWheel, source);
            dismiss();
        });

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            // The ad is requested after dismiss, with no listener, so nothing here reacts to the
            // ad's outcome.
            HellowAdManager.getInstance().showInterstitialAd(getContext(), 63, (InterstitialAdManager.IInterstitialListener) null);
        });

        // Animates a float from 1.0 down to 0.8. The repeat count INFINITE and mode REVERSE set in
        // the listener make the layout scale 1.0 → 0.8 → 1.0 over and over.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(1f, 0.8f);
        valueAnimator.addUpdateListener(animation -> {
            animation.setDuration(300);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            // Both axes receive the same value, so the layout shrinks uniformly about its pivot.
            if (animation.getAnimatedValue() instanceof Float) {
                if (subscribeLayout != null) {
                    subscribeLayout.setScaleX((float) animation.getAnimatedValue());
                    subscribeLayout.setScaleY((float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
        pulseAnimator = valueAnimator;


    }
}
