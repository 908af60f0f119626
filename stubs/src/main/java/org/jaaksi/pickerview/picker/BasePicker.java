// Stand-in for jaaksi pickerview (org.jaaksi.pickerview) BasePicker: a row of PickerView columns in a root layout that
// an IPickerDialog holds and shows. Each column made with createPickerView passes through the Interceptor first.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

public abstract class BasePicker {
    protected final Context mContext;
    private final LinearLayout mRootLayout;
    private final LinearLayout mPickerContainer;
    private Interceptor mInterceptor;
    private IPickerDialog mPickerDialog;

    /** Sets up each column (its look and layout params) before it is added. */
    public interface Interceptor {
        void intercept(PickerView pickerView, LinearLayout.LayoutParams params);
    }

    public BasePicker(Context context) {
        mContext = context;
        mRootLayout = new LinearLayout(context);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mPickerContainer = new LinearLayout(context);
        mPickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRootLayout.addView(mPickerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    /** The holder takes the root layout at once (IPickerDialog.onCreate). */
    public void setPickerDialog(IPickerDialog pickerDialog) {
        mPickerDialog = pickerDialog;
        pickerDialog.onCreate(this);
    }

    public View getRootLayout() {
        return mRootLayout;
    }

    /** A new column, added to the row with the given share of its width. */
    protected <T> PickerView<T> createPickerView(Object tag, float weight) {
        PickerView<T> pickerView = new PickerView<>(mContext);
        pickerView.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        if (mInterceptor != null) {
            mInterceptor.intercept(pickerView, params);
        }
        mPickerContainer.addView(pickerView, params);
        return pickerView;
    }

    public void show() {
        if (mPickerDialog != null) {
            mPickerDialog.showDialog();
        }
    }
}
