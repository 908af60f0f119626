/*
 * Tracks the adventure game of the room RoomManager reports as current. fetchAdventure loads
 * adventure info through RxTools2Kt.subscribe and, if that room is still current, hands it to
 * onAdventureStarted. That method copies seat open flags onto players, posts a StartAdventureEvent
 * and adds a type-7 room message. closeAdventure and a null fetch result both end in
 * clearAdventure, which drops the adventure from the current room.
 */
package vchat.common.voice.manager;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.event.RoomMessageEvent;
import vchat.common.event.StartAdventureEvent;
import vchat.common.im.bean.RoomMessage;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.StorageProvider;
import vchat.common.voice.Adventure;
import vchat.common.voice.AdventurePlayer;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.SeatInfo;

/**
 * One shared instance, created by the holder class on the first getInstance call; it keeps no
 * fields of its own.
 */
public class GameManager {

    public static GameManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private static final class HOLDER {
        public static final GameManager INSTANCE = new GameManager();
    }


    public void clearAdventure(){
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null){
            return;
        }
        roomInfo.setAdventure((Adventure) null);
    }

    /**
     * The room is captured before the fetch so the result can be matched against it afterwards.
     * started is passed through unchanged to the event, and fetch failures are ignored by the
     * empty onError.
     */
    public void fetchAdventure(final boolean started) {

        final RoomInfo room = RoomManager.getInstance().getCurrentRoom();

        if (room == null) {
            return;
        }

        RxTools2Kt.subscribe(new IExec<Adventure>() {
            @Override
            public Adventure execute() throws Exception {
                return room.fetchAdventureInfo(StorageProvider.getInstance().resolveContext(null));
            }

            @Override
            public void onSuccess(Adventure adventure) {
                // The room is re-read after the fetch, since it may have changed or been left
                // meanwhile; a result for a room that is no longer current is dropped. A null
                // adventure clears the adventure instead of starting it.
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if (roomInfo != room) {
                    return;
                }
                if (adventure == null || roomInfo == null) {
                    clearAdventure();
                    return;
                }
                onAdventureStarted(adventure, roomInfo, started);
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }


    /**
     * Sends the close request synchronously, blocking the caller, and does not inspect the
     * response before clearing the local adventure. With no current room nothing is sent and true
     * is returned.
     */
    public boolean closeAdventure(){
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null){
            return true;
        }
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/AdventureClose");
        builder.addParam("room_id", roomInfo.getRoomId());

        builder.buildSync(BaseResponse.class).execute();
        clearAdventure();
        return true;
    }


    /**
     * Seats are assigned before the event is posted, so subscribers already see each player's open
     * flag.
     */
    public void onAdventureStarted(Adventure adventure, RoomInfo room, boolean started) {
        assignPlayerSeats(adventure, room);
        StartAdventureEvent event = new StartAdventureEvent();
        event.setAdventure(adventure);
        event.setAdventureStarted(started);
        EventBus.getDefault().post(event);

        sendAdventureMessage(adventure);
    }

    public void sendAdventureMessage(Adventure adventure) {
        RoomMessage m = new RoomMessage();
        m.setType(7);
        m.setAdventure(adventure);
        RoomManager.getInstance().addMessage(m);

        RoomMessageEvent roomMessageEvent = new RoomMessageEvent();
        roomMessageEvent.setRoomMessage(m);
        EventBus.getDefault().post(roomMessageEvent);
    }

    /**
     * @des 将adventure中玩家的麦位与roomInfo里的对应起来
     */
    public void assignPlayerSeats(Adventure adventure, RoomInfo roomInfo) {

        if (adventure == null || roomInfo == null) {
            return;
        }

        List<AdventurePlayer> players = adventure.getPlayers();
        List<SeatInfo> seats = roomInfo.getSeats();

        if (players == null || seats == null) {
            return;
        }

        // Each player takes the open flag of the first seat with the same id. For example, a
        // player with seat_id 3 gets seat 3's flag. A player with no matching seat keeps its flag.
        for (AdventurePlayer player : players) {
            for (SeatInfo seat : seats) {
                if (player.getSeat_id() == seat.getSeatId()) {
                    player.set_open(seat.getIsOpen());
                    break;
                }
            }
        }
    }
}
