/*
 * A ten-key digit pad inflated from contacts_view_dial that reports each pressed key as a
 * one-character string to a single TypeListener. The view registers itself as the click listener
 * of every key. It maps the clicked view back to its digit by comparing it with each key field in
 * turn.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import vchat.common.aspectj.DoubleClickEnable;
import vchat.contacts.R;

public class DialView extends FrameLayout implements View.OnClickListener {
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key0;

    private TypeListener typeListener;

    /**
     * Only constructors taking an AttributeSet exist, so the view is built from a layout or with
     * an explicit attribute set.
     */
    public DialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.contacts_view_dial, this);

        key1 = view.findViewById(R.id.bt1);
        key2 = view.findViewById(R.id.bt2);
        key3 = view.findViewById(R.id.bt3);
        key4 = view.findViewById(R.id.bt4);
        key5 = view.findViewById(R.id.bt5);
        key6 = view.findViewById(R.id.bt6);
        key7 = view.findViewById(R.id.bt7);
        key8 = view.findViewById(R.id.bt8);
        key9 = view.findViewById(R.id.bt9);
        key0 = view.findViewById(R.id.bt0);

        // Every key routes to this view's onClick, which identifies the key by reference.
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        key0.setOnClickListener(this);
    }

    @DoubleClickEnable
    @Override
    public void onClick(View v) {
        // With no listener set, presses are dropped rather than queued.
        if (typeListener == null){
            return;
        }
        // Compared by reference against the fields set in initViews; a view that matches none of
        // the keys produces no callback.
        if (v == key1){
            typeListener.onType("1");
        }else if (v == key2){
            typeListener.onType("2");
        }else if (v == key3){
            typeListener.onType("3");
        }else if (v == key4){
            typeListener.onType("4");
        }else if (v == key5){
            typeListener.onType("5");
        }else if (v == key6){
            typeListener.onType("6");
        }else if (v == key7){
            typeListener.onType("7");
        }else if (v == key8){
            typeListener.onType("8");
        }else if (v == key9){
            typeListener.onType("9");
        }else if (v == key0){
            typeListener.onType("0");
        }
    }

    /**
     * Replaces any previous listener; passing null stops reporting.
     */
    public void setTypeListener(TypeListener listener){
        this.typeListener = listener;
    }

    public interface TypeListener{
        void onType(String key);
    }
}
