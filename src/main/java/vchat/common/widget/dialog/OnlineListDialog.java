/*
 * Centred dialog that lists online users through an OnlineListView. The users and source given to
 * the constructor are handed to the view once it exists. When the view reports a request, the id
 * and source it reports go to the optional listener and the dialog closes.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import vchat.common.R;
import vchat.common.entity.LureInfo;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.widget.main.OnlineListView;

public class OnlineListDialog extends CenterFragmentDialog {

    private List<LureInfo.OnlineUser> users;
    private OnlineListView.Listener listener;
    private String source;


    public OnlineListDialog(List<LureInfo.OnlineUser> users, String source) {
        this.users = users;
        this.source = source;
    }

    /**
     * Set this before the user taps a row. A null listener means a request only closes the dialog.
     */
    public void setListener(OnlineListView.Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_online_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OnlineListView onlineListView = view.findViewById(R.id.online_view);

        view.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });

        // The view receives the users list as given; nothing is copied or filtered here.
        onlineListView.showOnlineUsers(users, source);
        // The lambda's source parameter shadows the field, so the value forwarded is whatever the
        // list view reports, not necessarily the constructor's value.
        onlineListView.setListener((lure_id, source) -> {
            if (listener != null) {
                listener.onRequest(lure_id,source);
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        });

    }
}
