package com.kevin.core.http.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kevin.core.R;

/**
 * A spinning indicator with a line of text under it, the content of the loading dialogs.
 */
public class LoadingWidget extends FrameLayout {

    private final TextView loadingTxt;

    public LoadingWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.core_loading_widget, this, true);
        loadingTxt = findViewById(R.id.loading_anim_txt);
    }

    public void setLoadingTxt(String text) {
        loadingTxt.setText(text);
    }
}
