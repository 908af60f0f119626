package vchat.faceme.message.room.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

import vchat.common.im.bean.RoomMessage;

/**
 * The message list of a voice room: one row kind for each RoomMessage type.
 */
public class RoomMessageAdapter extends MultipleItemRvAdapter<RoomMessage, BaseViewHolder> {

    public RoomMessageAdapter(@Nullable List<RoomMessage> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(RoomMessage message) {
        switch (message.getType()) {
            case 0:
                return 0;
            case 2:
                return 6;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 7;
            case 9:
                return 8;
            case 10:
                return 9;
            default:
                return 1;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new RoomTextProvider());
        mProviderDelegate.registerProvider(new RoomNtfProvider());
        mProviderDelegate.registerProvider(new RoomGiftProvider());
        mProviderDelegate.registerProvider(new RoomGameSieveProvider());
        mProviderDelegate.registerProvider(new RoomGameMoraProvider());
        mProviderDelegate.registerProvider(new RoomAdventureGameProvider());
        mProviderDelegate.registerProvider(new RoomWebLikeProvider());
        mProviderDelegate.registerProvider(new RoomHeartDrawStartProvider());
        mProviderDelegate.registerProvider(new RoomHeartDrawEndProvider());
    }
}
