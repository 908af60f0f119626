/*
 * LinearLayout in which checking one BeautyBox child unchecks the previously checked one, like a
 * radio group, and the checked child's id is reported through OnCheckedChangeListener. A hierarchy
 * listener installed at construction gives each added BeautyBox an id and attaches
 * CheckedStateTracker. That tracker unchecks the recorded box and stores the new id.
 * ignoreCheckChange is raised around each programmatic uncheck or check, so the box's resulting
 * callback does not re-enter the tracker.
 */
package vchat.video.faceunity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * 用于实现单选groupbtn的功能，限制beautybox的选择状态
 * 可以使单选美颜一样使用checkgroup用法
 */
public class BeautyBoxGroup extends LinearLayout {
    /**
     * Id of the checked BeautyBox, or -1 when none is recorded. Only setCheckedId writes it, and
     * it also notifies the listener.
     */
    private int checkedId = -1;
    private BeautyBoxGroup.OnCheckedChangeListener onCheckedChangeListener;
    private BeautyBoxGroup.PassThroughHierarchyChangeListener passThroughListener;
    private BeautyBox.OnCheckedChangeListener checkedStateTracker;
    private boolean ignoreCheckChange = false;

    /**
     * Only this constructor forces vertical orientation; the attribute constructor leaves
     * orientation to the XML or the LinearLayout default.
     */
    public BeautyBoxGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        this.init();
    }

    public BeautyBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.checkedStateTracker = new BeautyBoxGroup.CheckedStateTracker();
        this.passThroughListener = new BeautyBoxGroup.PassThroughHierarchyChangeListener();
        // This calls super directly because the override below only stores an outside listener
        // inside the pass-through, which keeps the pass-through itself installed.
        super.setOnHierarchyChangeListener(this.passThroughListener);
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = this.findViewById(viewId);
        if (checkedView != null && checkedView instanceof BeautyBox)
            ((BeautyBox) checkedView).setChecked(checked);
    }

    private void setCheckedId(@IdRes int id) {
        this.checkedId = id;
        if (this.onCheckedChangeListener != null)
            this.onCheckedChangeListener.onCheckedChanged(this, this.checkedId);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child that arrives already checked replaces the current selection. The previous box is
        // unchecked under the ignore flag so its callback is dropped, then the new id is recorded
        // and reported. This runs before super.addView, so the tracker is not yet attached to the
        // new child.
        if (child instanceof BeautyBox) {
            BeautyBox c = (BeautyBox) child;
            if (c.isChecked()) {
                this.ignoreCheckChange = true;
                if (this.checkedId != -1)
                    this.setCheckedStateForView(this.checkedId, false);
                this.ignoreCheckChange = false;
                this.setCheckedId(c.getId());
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams param) {
        return param instanceof BeautyBoxGroup.LayoutParams;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return BeautyBoxGroup.class.getName();
    }

    @IdRes
    public int getCheckedBeautyBoxId() {
        return this.checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Boxes checked in XML were recorded by addView during inflation. Once inflation finishes,
        // the recorded box is checked again and the listener is told once more.
        if (this.checkedId != -1) {
            this.ignoreCheckChange = true;
            this.setCheckedStateForView(this.checkedId, true);
            this.ignoreCheckChange = false;
            this.setCheckedId(this.checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The caller's listener is stored in the pass-through, which forwards to it after doing
        // its own work, instead of replacing the pass-through.
        this.passThroughListener.childListener = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new BeautyBoxGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public BeautyBoxGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new BeautyBoxGroup.LayoutParams(getContext(), attrs);
    }

    /**
     * <p>This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class uses the value read from the XML file.</p>
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {

            // getLayoutDimension with an attribute name throws when the attribute is absent.
            // hasValue guards each call, so a missing width or height falls back to WRAP_CONTENT.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }


    /**
     * 单选状态组件，用来监听单笔改变
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BeautyBoxGroup group, @IdRes int checkedId);
    }

    private class CheckedStateTracker implements BeautyBox.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(BeautyBox buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (BeautyBoxGroup.this.ignoreCheckChange)
                return;

            // Example: box A with id 10 is checked and the user checks box B with id 20. B's event
            // arrives here with true and the flag is raised. A is unchecked and its own event
            // returns early, then the flag drops. checkedId becomes 20 and the listener is told.
            // An event with false unchecks the recorded box but records no new id.
            BeautyBoxGroup.this.ignoreCheckChange = true;
            if (BeautyBoxGroup.this.checkedId != -1)
                BeautyBoxGroup.this.setCheckedStateForView(BeautyBoxGroup.this.checkedId, false);
            BeautyBoxGroup.this.ignoreCheckChange = false;
            if (isChecked) {
                int id = buttonView.getId();
                BeautyBoxGroup.this.setCheckedId(id);
            }
        }
    }


    /**
     * <p>This passThroughListener makes sure that the beautybox child views have different IDs.
     * This will
     * allow us to
     * have unique identifiers even when beautyboxes have no IDs set. It also takes care of
     * dynamically setting and removing an OnCheckChangedListener to the BeautyBox.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener childListener;

        @Override
        public void onChildViewAdded(View parent, View child) {

            if (parent == BeautyBoxGroup.this && child instanceof BeautyBox) {
                int id = child.getId();
                // generates an ID (if it doesn't already have one)
                if (id == View.NO_ID) {
                    // A generated id gives every BeautyBox a distinct value, so checkedId can find
                    // it again through findViewById.
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((BeautyBox) child)
                        .setOnCheckedChangeListener(BeautyBoxGroup.this.checkedStateTracker);
            }

            if (this.childListener != null) {
                this.childListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

            // Detaching the tracker means a removed box's later check changes no longer touch this
            // group's selection.
            if (parent == BeautyBoxGroup.this && child instanceof BeautyBox) {
                ((BeautyBox) child).setOnCheckedChangeListener(null);
            }

            if (this.childListener != null) {
                this.childListener.onChildViewRemoved(parent, child);
            }
        }
    }

}
