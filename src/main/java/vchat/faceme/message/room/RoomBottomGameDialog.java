/*
 * Bottom sheet offering four room games: truth or dare, finger counting, dice and heart draw. Each
 * option calls its matching ItemListener method and then dismisses. The handlers call the listener
 * without a null check, so setItemListener must run before any option is tapped.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.mvp.BottomFragmentDialog;
import vchat.faceme.message.R;

public class RoomBottomGameDialog extends BottomFragmentDialog {

    private ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.room_bottom_game_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //真心话大冒险
        view.findViewById(R.id.tv_truth_dare).setOnClickListener(v -> {
            // The callback runs before dismiss, while the sheet is still attached.
            itemListener.onTruthDareClick();
            dismiss();
        });
        //数指头
        view.findViewById(R.id.tv_room_finger).setOnClickListener(v -> {
            itemListener.onFingerClick();
            dismiss();
        });
        //骰子
        view.findViewById(R.id.tv_room_dice).setOnClickListener(v -> {
            itemListener.onDiceClick();
            dismiss();
        });
        //心动抽签
        view.findViewById(R.id.tv_hearddraw).setOnClickListener(v -> {
            itemListener.onHeartDrawClick();
            dismiss();
        });
    }

    public interface ItemListener {
        void onTruthDareClick();

        void onFingerClick();

        void onDiceClick();

        void onHeartDrawClick();
    }
}
