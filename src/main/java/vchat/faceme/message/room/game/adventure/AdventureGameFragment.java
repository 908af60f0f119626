/*
 * Shows a voice room's adventure game panel and forwards each tap to its presenter, which answers
 * through the View methods below. initView wires the seat list, the select-all box and the
 * refresh, start and close buttons, then asks the presenter for the seats at once. The presenter
 * pushes seat lists, redraws, the current question, the select-all state, the rules dialog, the
 * running game and errors back into the views. Closing goes around the presenter: it asks
 * GameManager to end the game through RxTools2Kt.subscribe, and on success hides the activity's
 * game container and removes this fragment.
 */
package vchat.faceme.message.room.game.adventure;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.Adventure;
import vchat.common.voice.AdventurePlayer;
import vchat.common.voice.RoomGameConfig;
import vchat.common.voice.manager.GameManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;

/**
 * The adventure game panel of a voice room: pick seated users, ask them the drawn question with its
 * gift, see the running game and close it.
 */
public class AdventureGameFragment extends ForegroundFragment<AdventureGameContract.Presenter> implements AdventureGameContract.View {

    /**
     * Shows the drawn question's text, or the game's name while no question is drawn.
     */
    private TextView questionView;
    private TextView stateView;
    /**
     * Its checked state is set by the presenter through setAllChecked; a tap only asks the
     * presenter to choose all.
     */
    private CheckBox allView;
    private SeatAdapter adapter;

    /**
     * The adapter is created and attached before any listener that reads it, and reloadSeats runs
     * last so that the showSeats it leads to finds the adapter in place.
     */
    @Override
    protected void initView(View view) {
        questionView = view.findViewById(R.id.adventure_question);
        stateView = view.findViewById(R.id.adventure_state);
        allView = view.findViewById(R.id.adventure_all);
        RecyclerView seats = view.findViewById(R.id.adventure_seats);
        seats.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new SeatAdapter();
        seats.setAdapter(adapter);
        // The item handed over is the same object the presenter passed to showSeats, because that
        // list is copied by reference, so a focus change the presenter makes shows after
        // redrawSeats.
        adapter.setOnItemClickListener((a, v, position) -> presenter.toggleItem(adapter.getItem(position)));
        allView.setOnClickListener(v -> presenter.chooseAll());
        view.findViewById(R.id.adventure_refresh).setOnClickListener(v -> presenter.refresh());
        view.findViewById(R.id.adventure_start).setOnClickListener(v -> presenter.startGame());
        view.findViewById(R.id.adventure_close).setOnClickListener(v -> close());
        // false asks for the seats without delay.
        presenter.reloadSeats(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_adventure_game;
    }

    @Override
    protected AdventureGameContract.Presenter createPresenter() {
        return new AdventureGamePresenter();
    }

    /** Ends the game on the server, then takes the panel away. */
    private void close() {
        // Closing needs the server to confirm; on failure the panel stays and the error is
        // toasted.
        RxTools2Kt.subscribe(new IExec<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return GameManager.getInstance().closeAdventure();
            }

            @Override
            public void onSuccess(Boolean closed) {
                // getActivity is null once the fragment is detached; the container belongs to the
                // activity, not to this fragment's view.
                View container = getActivity() == null ? null : getActivity().findViewById(R.id.game_container);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                // The isAdded check keeps the removal from running on a fragment already gone;
                // commitAllowingStateLoss lets it run even after the activity saved its state.
                if (isAdded()) {
                    getParentFragmentManager().beginTransaction().remove(AdventureGameFragment.this).commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                CommonToast.show(e.getMessage());
            }
        });
    }

    @Override
    public void showSeats(@NonNull List<AdventureGameContract.SeatFocusItem> items) {
        // Copying the list keeps the adapter's list apart from the presenter's, while both still
        // share the same SeatFocusItem objects.
        adapter.setNewData(new ArrayList<>(items));
    }

    @Override
    public void redrawSeats() {
        // Every row is bound again, rereading each item's focused flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateAdventure(@NonNull RoomGameConfig.AdventureConfig adventure, int focusedCount) {
        RoomGameConfig.AdventureConfig.Question question = adventure.getCurQuestion();
        // With no current question the game's name shows in its place.
        questionView.setText(question == null ? adventure.getName() : question.getContent());
    }

    @Override
    public void setAllChecked(boolean checked) {
        allView.setChecked(checked);
    }

    @Override
    public void openAdventureDialog(@NonNull RoomGameConfig.AdventureConfig adventure) {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
        builder.setTitle(adventure.getName());
        // The rules become one line each; null rules give empty content.
        builder.setContent(adventure.getRules() == null ? "" : android.text.TextUtils.join("\n", adventure.getRules()));
        builder.setCancelText(null);
        builder.create(getContext()).show();
    }

    @Override
    public void showAdventure(@NonNull Adventure adventure) {
        StringBuilder players = new StringBuilder();
        // Each player adds "@name " and the trailing space is trimmed below, so players A and B
        // give "@A @B".
        for (AdventurePlayer player : adventure.getPlayers()) {
            players.append('@').append(player.getUser().getNickname()).append(' ');
        }
        stateView.setText(adventure.getQuestion().getContent() + "\n" + players.toString().trim());
    }

    @Override
    public void onError(@NonNull LocaleException e) {
        CommonToast.show(e.getMessage());
    }

    private static class SeatAdapter extends BaseQuickAdapter<AdventureGameContract.SeatFocusItem, BaseViewHolder> {

        SeatAdapter() {
            super(R.layout.item_adventure_seat);
        }

        @Override
        protected void convert(BaseViewHolder helper, AdventureGameContract.SeatFocusItem item) {
            helper.setText(R.id.seat_name, item.getUser().getNickname());
            // The selected state follows focused; the row layout decides how it looks.
            helper.itemView.setSelected(item.getFocused());
        }
    }
}
