/*
 * Shows a looping Lottie animation at half scale, built in code as the fragment's view. Once the
 * composition loads, the view gets a white background and starts playing. When the fragment has an
 * activity, it logs the time from launch to the first global layout of the decor view. A click
 * sets flagData on the activity-scoped MainViewModel. With no activity at that point, neither the
 * timing log nor the click handler is set up.
 */
package vchat.faceme.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.kevin.core.utils.LogUtil
import vchat.common.mvp.ForegroundFragment
import vchat.common.mvp.ForegroundPresenter
import vchat.faceme.R
import vchat.faceme.application.LaunchTimeKeeper

class EmptyMainFragment : ForegroundFragment<ForegroundPresenter<*>?>() {
    override fun createPresenter(): ForegroundPresenter<*>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_empty
    }

    override fun initView(view: View) {}
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LottieAnimationView(inflater.context)
        setupAnimation(view)
        return view
    }

    private fun setupAnimation(view: LottieAnimationView) {
        view.setRepeatCount(LottieDrawable.INFINITE)
        view.setScale(0.5f)
        // The listener is added before setAnimation, so a composition that loads during that call
        // still reaches it.
        view.addLottieOnCompositionLoadedListener(object : LottieOnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                view.setBackgroundColor(Color.WHITE)
                view.playAnimation()
            }
        })
        view.setAnimation("open_screen_animation.json")
        val activity: FragmentActivity? = activity
        if (activity != null) {
            try {
                val window = activity.getWindow()
                val rootView = window.getDecorView()
                rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        // logs the launch duration after the first layout pass, then unregisters
                        override fun onGlobalLayout() {
                            val endTime = System.currentTimeMillis()
                            val keeper: LaunchTimeKeeper = LaunchTimeKeeper.getInstance()
                            // Logs milliseconds since LaunchTimeKeeper's stored launch time. If
                            // launch was at 1000 and layout at 1850, it logs 850.
                            LogUtil.debug("devuser", "end >>>" + (endTime - keeper.getLaunchTime()))
                            val window = activity.getWindow()
                            val decorView = window.getDecorView()
                            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        }
                    })
            } catch (e: Exception) {
                LogUtil.error("devuser", "[catch]", e)
            }
            // This model is scoped to the activity, so any observer of flagData in that activity
            // sees the click.
            val viewModel: MainViewModel = ViewModelProvider(activity).get(
                MainViewModel::class.java
            )
            view.setOnClickListener { viewModel.flagData.setValue(true) }
        }
    }

}
