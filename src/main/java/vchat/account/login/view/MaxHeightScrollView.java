/*
 * A ScrollView whose measured height grows with its content up to a fixed 207 dp cap. The cap
 * replaces whatever height the parent asks for.
 */
package vchat.account.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.blankj.utilcode.util.SizeUtils;

public class MaxHeightScrollView extends ScrollView {

  /**
   * Converted with the device density for each instance; at density 3 this is 621 px.
   */
  private int maxHeight = SizeUtils.dp2px(207F);

  public MaxHeightScrollView(Context context) {
    this(context, null);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's height spec is discarded, so an EXACTLY or smaller parent limit is ignored in
    // favour of the AT_MOST cap.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST));
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
