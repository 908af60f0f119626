package vchat.faceme.message.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The chat list's layout: one vertical column, oldest message on top.
 */
public class ConverstionLayoutManager extends LinearLayoutManager {

    public ConverstionLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
