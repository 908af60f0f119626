/*
 * Shows a ConversationBoxFragment, supplied through createContentFragment, as its only content
 * under a white, light-mode status bar.
 */
package vchat.faceme.message.view.activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.brinotia.deercommon.base.BaseFragmentActivity;
import com.brinotia.deercommon.utils.StatusBarUtil;

import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.ConversationBoxFragment;

@Route(path = "/message/conversation/messagebox")
public class MessageBoxActivity extends BaseFragmentActivity {
	@Override
	protected int getStatusBarColor() {
		// Besides returning the color, this getter sets light mode and pushes the content view
		// down by the status bar height.
		StatusBarUtil.setLightMode(this);
		BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
		return R.color.common_white;
	}
	
	@Override
	protected Fragment createContentFragment() {
		return new ConversationBoxFragment();
	}
}
