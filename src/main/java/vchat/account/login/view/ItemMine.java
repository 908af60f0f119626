/*
 * Compound row view that inflates layout_item_mine into itself, binds its image, text, root and
 * dot views, then applies the optional imageSrc and contentStr XML attributes. Callers change the
 * text, icon, dot visibility and click handling through the setters.
 */
package vchat.account.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vchat.account.R;
import vchat.account.R2;

public class ItemMine extends LinearLayout {

    @BindView(R2.id.image)
    ImageView image;
    @BindView(R2.id.content)
    TextView content;
    @BindView(R2.id.root_view)
    LinearLayout rootView;
    @BindView(R2.id.red_dot)
    ImageView dot;

    public ItemMine(Context context) {
        // Passes null attrs on, so neither XML attribute is applied for rows built in code.
        this(context, null);
    }

    public ItemMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_item_mine, this);
        // Binding must follow the inflate, because the bound views exist only once the layout is
        // inside this view.
        ButterKnife.bind(this);

        // Each attribute is applied only if present; a missing one leaves the layout's own
        // default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ItemMine, defStyleAttr, 0);
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.ItemMine_imageSrc)) {
                setImage(typedArray.getResourceId(R.styleable.ItemMine_imageSrc, 0));
            }
            if (typedArray.hasValue(R.styleable.ItemMine_contentStr)) {
                setContent(typedArray.getString(R.styleable.ItemMine_contentStr));
            }
            typedArray.recycle();
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        // The listener goes on the inner root view, not on this ItemMine itself.
        rootView.setOnClickListener(listener);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    /**
     * The argument goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setDotVisible (int id) {
        dot.setVisibility(id);
    }

    public void setImage(int res) {
        image.setImageResource(res);
    }
}
