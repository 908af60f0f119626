/*
 * Inflates a title-bar layout once in the constructor and keeps references to its left area, title
 * text and right area. Later calls only change text, icons, visibility and click listeners on
 * those same views. The inflated root is handed out through getRootView for a parent to attach,
 * and nothing here attaches it.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vchat.common.R;

public class WebTitleBarManager {

    RelativeLayout leftLayout;

    RelativeLayout rightLayout;

   ImageView leftIcon,rightIcon;

    TextView titleText;
    LayoutInflater inflater = null;

    View rootView;
    Context context;

    public WebTitleBarManager(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated with a null parent, so the root carries no layout params from a container, and
        // the caller must set them before adding it.
        rootView = inflater.inflate(R.layout.common_layout_bar, null);
        LinearLayout layoutBar = rootView.findViewById(R.id.layout_bar);
        leftIcon = rootView.findViewById(R.id.icon_left);
        leftLayout = (RelativeLayout) rootView.findViewById(R.id.layout_left);
        titleText = rootView.findViewById(R.id.text_title);
        rightIcon = rootView.findViewById(R.id.icon_right);
        rightLayout = (RelativeLayout) rootView.findViewById(R.id.layout_right);
        rightIcon = rootView.findViewById(R.id.icon_right);
        RelativeLayout rightTwoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_right_two);
        ImageView rightTwoIcon = rootView.findViewById(R.id.icon_right_two);
        // The bar background is set to the common white color whatever the layout itself declares.
        layoutBar.setBackgroundResource(R.color.common_white);
    }

    public void setTitle(String name) {
        titleText.setText(name);
    }

    public void showRightButton(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        // The resource is set as the right icon's background, while showLeftIcon sets the image
        // source, so a drawable passed here is stretched to the view's bounds rather than scaled
        // by scaleType.
        rightIcon.setBackgroundResource(resId);
    }

    public void showLeftIcon(int resId) {
        leftLayout.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(resId);
    }


    /**
     * The listener goes on the surrounding layout, not the icon, so the whole right area is the
     * touch target.
     */
    public void setRightClickListener(View.OnClickListener listener) {
       rightLayout.setOnClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public View getRootView() {
        return rootView;
    }

}
