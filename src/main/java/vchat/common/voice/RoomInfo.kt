/*
 * Holds a voice room's server-provided fields together with client-side state: a LiveData of the
 * room's coin total, a cached game config and the adventure game currently stored. Each server
 * call is built with RestClient's buildSync and run with execute, which returns the parsed
 * response directly. loadGameConfig fetches the config once, draws a question and caches the
 * result. startAdventure sends that drawn question, and buildAdventure reads the cached config.
 * Both adventure calls store their result in adventure, whose setter keeps isGameRunning in step.
 */
package vchat.common.voice

import androidx.lifecycle.MutableLiveData
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil
import vchat.common.entity.RoomUser
import vchat.common.entity.WebLink
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.manager.UserManager
import vchat.common.mvp.StorageContext
import vchat.common.provider.ProviderFactory
import vchat.common.voice.manager.WheelGameConfig

/**
 * The JvmName getters give Java camelCase names such as getAgoraToken. equals, hashCode and
 * toString cover only these constructor fields. They ignore isLoaded, the coin LiveData, the
 * cached config, adventure and isGameRunning.
 */
class RoomInfo(
    val background_img: String,
    @get:JvmName("getAgoraToken") val agora_token: String,
    val roomId: Long,
    var name: String,
    @get:JvmName("getRyId") val ry_id: String,
    val category: Int,
    @get:JvmName("getNeedApplyMicrophone") val need_apply_microphone: Int,
    var announcement: String,
    @get:JvmName("getOnlineNum") @set:JvmName("setOnlineNum") var online_num: Long,
    val creator: RoomUser,
    val seats: List<SeatInfo>,
    val curServerTime: Long,
    val createTime: Long,
    var tag_url: String,
    val is_official: Int,
    val webLink: WebLink,
    val wheelGameCfg: WheelGameConfig?) {

    //是否加入房间
    var isLoaded = false

    /**
     * Holds the scaled room coin total and its rate. fetchCoinList replaces it on room-wide calls,
     * and addCoins changes the held object in place.
     */
    val coinLiveData = MutableLiveData<CoinObj>()

    /**
     * Filled by the first loadGameConfig call that succeeds and never cleared here, so later calls
     * skip the network.
     */
    private var gameConfig : RoomGameConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoomInfo) return false
        if (background_img != other.background_img) return false
        if (agora_token != other.agora_token) return false
        if (roomId != other.roomId) return false
        if (name != other.name) return false
        if (ry_id != other.ry_id) return false
        if (category != other.category) return false
        if (need_apply_microphone != other.need_apply_microphone) return false
        if (announcement != other.announcement) return false
        if (online_num != other.online_num) return false
        if (creator != other.creator) return false
        if (seats != other.seats) return false
        if (curServerTime != other.curServerTime) return false
        if (createTime != other.createTime) return false
        if (tag_url != other.tag_url) return false
        if (is_official != other.is_official) return false
        if (webLink != other.webLink) return false
        if (wheelGameCfg != other.wheelGameCfg) return false
        return true
    }

    override fun hashCode(): Int {
        var result = background_img.hashCode()
        result = 31 * result + agora_token.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + ry_id.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + need_apply_microphone.hashCode()
        result = 31 * result + announcement.hashCode()
        result = 31 * result + online_num.hashCode()
        result = 31 * result + creator.hashCode()
        result = 31 * result + seats.hashCode()
        result = 31 * result + curServerTime.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + tag_url.hashCode()
        result = 31 * result + is_official.hashCode()
        result = 31 * result + webLink.hashCode()
        result = 31 * result + (wheelGameCfg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RoomInfo(background_img=$background_img, agora_token=$agora_token, roomId=$roomId, name=$name, ry_id=$ry_id, category=$category, need_apply_microphone=$need_apply_microphone, announcement=$announcement, online_num=$online_num, creator=$creator, seats=$seats, curServerTime=$curServerTime, createTime=$createTime, tag_url=$tag_url, is_official=$is_official, webLink=$webLink, wheelGameCfg=$wheelGameCfg)"
    }

    fun getNeededAnnouncement() = announcement

    /**
     * 刷新金币数据
     */
    fun refreshCoins() {
        // Runs the room-wide ranking request only to publish the coin total; the returned ranking
        // is dropped.
        fetchCoinList(null)
    }


    /**
     * 加载房间的游戏配置
     */
    fun loadGameConfig() : RoomGameConfig{
        val config = gameConfig
        if(config != null){
            return config
        }
        val builder = RestClient.builder()
        builder.addParam("room_id", roomId)
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetVoiceGamesInfo")
        val result: RoomGameConfig = builder.buildSync(RoomGameConfig::class.java).execute()
        // The question is drawn before caching, so getCurQuestion is set for startAdventure. An
        // empty question list makes this throw, and then nothing is cached.
        result.adventure.drawQuestion()
        gameConfig = result
        return result
    }


    /**
     * Builds a coin ranking: for the whole room when seatUserId is null, otherwise for that seat's
     * user. Each coin value and the total are multiplied by the response ratio and converted to
     * Long; for example, 40 coins at ratio 2 give 80.
     */
    fun fetchCoinList(seatUserId:Long? = null) : CoinList{
        // Only ranks below this limit enter the list: below 3 for the room, below 10 for a seat.
        val topCount = if(null == seatUserId) 3 else 10
        val builder = RestClient.builder()
        builder.addParam("room_id", roomId)
        if(null != seatUserId) builder.addParam("seat_user_id", seatUserId)
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/getRichUserList")
        val ret = builder.buildSync(ResCoinList::class.java).execute()
        var list = mutableListOf<CoinListItem>()
        val user = UserManager.getInstance().userInfo
        // Placeholder used when the current user is absent from the response, with rank
        // Int.MAX_VALUE and 0 coins. That rank is never below topCount, so the placeholder is
        // still returned as the self entry.
        var selfItem = CoinListItem(User.createOwner(), 0L, Int.MAX_VALUE)
        ret.items.forEach {
            it.user.afterJsonBind()
            if(it.rank < topCount){
                // The current user's row uses User.createOwner() instead of the returned user
                // object, both in the list and as selfItem.
                if(it.user.userId == user.userId){
                    selfItem = CoinListItem(User.createOwner(),
                        (it.coins * ret.ratio).toLong(),
                        it.rank)
                    list.add(selfItem)
                }else{
                    list.add(CoinListItem(it.user,
                        (it.coins * ret.ratio).toLong(),
                        it.rank))
                }
            } else if(it.user.userId == user.userId) {
                selfItem = CoinListItem(User.createOwner(),
                    (it.coins * ret.ratio).toLong(),
                    it.rank)
            }
        }
        if (list.size > 1) {
            list.sortBy { it.rank }
        }
        //总金币数
        if(null == seatUserId){
            // The total is published only on room-wide calls, and only when it differs from the
            // held value. postValue delivers it later on the main thread, so value can still show
            // the old object right after this call.
            val coinLive = CoinObj((ret.total * ret.ratio).toLong(), ret.ratio)
            if(coinLive != coinLiveData.value)
                coinLiveData.postValue(coinLive)
        }
        // The self entry is null when the user already appears in the list. With topCount 3, rank
        // 1 gives null, while rank 5 returns the separate entry.
        return CoinList(list, if (selfItem.rank < topCount) null else selfItem, ret.count)
    }

    @Synchronized
    fun startAdventure(storageContext: StorageContext,
                       adventureConfig: RoomGameConfig.AdventureConfig,
                       users: List<Pair<UserBase, Int>>): Adventure {
        // Each pair becomes an id and seat-number entry, sent as answer_user_ids sorted by seat
        // number. usersMap lets buildAdventure skip lookups for these users; if an id repeats, its
        // last UserBase is kept.
        val answerUserIds = mutableListOf<ResAdventureSeat>()
        val usersMap = mutableMapOf<Long, UserBase>()
        users.forEach {
            val seatNum = it.second
            val id = it.first.userId
            answerUserIds.add(ResAdventureSeat(id, seatNum))
            usersMap[it.first.userId] = it.first
        }
        if (answerUserIds.size > 1) {
            answerUserIds.sortBy { it.seatNum }
        }
        val builder = RestClient.builder()
        builder.addParam("room_id", roomId)
        builder.addParam("gift_id", adventureConfig.gift.id)
        // The !! throws NullPointerException when drawQuestion has not run on this config.
        builder.addParam("question_id", adventureConfig.getCurQuestion()!!.id)
        builder.addParam("answer_user_ids", answerUserIds)
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/AdventureBegin")
        val game: ResGame = builder.buildSync(ResGame::class.java).execute()
        val adventure = buildAdventure(storageContext, game, usersMap)
        this.adventure = adventure

        return adventure
    }

    /**
     * Synchronized with startAdventure on this RoomInfo. A RestException with code 8022 clears the
     * stored adventure before it is rethrown; any other failure leaves the stored adventure as it
     * was.
     */
    @Synchronized
    fun fetchAdventureInfo(storageContext: StorageContext): Adventure {
        try {
            val builder = RestClient.builder()
            builder.addParam("room_id", roomId)
            builder.setUrl("/matche/voiceRoom/voiceRoomApi/AdventureInfo")
            val game: ResGame = builder.buildSync(ResGame::class.java).execute()
            val adventure = buildAdventure(storageContext, game, null)
            this.adventure = adventure
            return adventure
        } catch (e: RestException) {
            if (e.code == 8022) {
                // 把游戏状态置空
                this.adventure = null
            }
            throw e
        }
    }

    private fun buildAdventure(context: StorageContext,
                               game: ResGame,
                               gameUsersMap: Map<Long, UserBase>?): Adventure {
        // Maps each seated user id above 0 to its seat so a player's open flag can be read. A
        // player who is not seated here gets a null open flag.
        val seatMapper = hashMapOf<Long, SeatInfo>()
        seats.forEach {
            val user = it.user
            val uid = user?.userId
            if(uid != null && uid > 0)
                seatMapper[uid] = it
        }
        val targetUsersInfo = HashMap<Long, UserBase>()
        if(null != gameUsersMap)
            targetUsersInfo.putAll(gameUsersMap)
        // Only positive ids that are not already known and are not the current user need a lookup;
        // resolveUser builds the current user locally.
        val needGetUsers = arrayListOf<Long>()
        game.data.answerUsers.forEach {
            //拿到 UserBase
            if(!targetUsersInfo.containsKey(it.userId) && it.userId > 0 && UserManager.getInstance().userInfo.userId != it.userId) {
                needGetUsers.add(it.userId)
            }
        }
        val userId = game.data.userId
        if(!targetUsersInfo.containsKey(userId) && userId > 0 && userId != UserManager.getInstance().userInfo.userId){
            needGetUsers.add(userId)
        }
        if(!needGetUsers.isEmpty()) {
            // A failed lookup is logged and swallowed. The affected players then fall back in
            // resolveUser to a UserBase that holds only the id.
            try {
                targetUsersInfo.putAll(
                    ProviderFactory.getInstance().relationProvider.
                    getUserBasesByIds(context, needGetUsers))
            } catch (e : Exception) {
                LogUtil.error("kwilson", "[catch]", e)
            }
        }
        val usersSetup = mutableListOf<AdventurePlayer>()
        game.data.answerUsers
            .forEach {
                val seat = seatMapper[it.userId]
                usersSetup.add(
                    AdventurePlayer(
                        it.seatNum, seat?.is_open, resolveUser(it.userId, targetUsersInfo)
                    )
                )
            }
        // The game's name and icon come from the room's game config; the game answer has neither.
        val config = loadGameConfig().adventure
        return Adventure(
            config.name,
            config.icon,
            usersSetup,
            game.data.question,
            game.data.time,
            game.data.gift,
            resolveUser(userId, targetUsersInfo)
        )
    }

    /**
     * Prefers a fetched or passed-in user. Otherwise the current user becomes User.createOwner(),
     * and any other id, including 0 or a negative one, becomes an empty UserBase with only userId
     * set.
     */
    private fun resolveUser(userId: Long, new: Map<Long, UserBase>): UserBase {
        return new[userId]
            ?: if (userId > 0 && UserManager.getInstance().userInfo.userId == userId) {
                User.createOwner()
            } else UserBase().apply {
                this.userId = userId
            }
    }

    /**
     * Only ratio is passed on, and addCoins receives it as its new argument; old and new are not
     * used.
     */
    fun onCoinsUpdated(old: Long, new: Long, ratio: Long) {
        addCoins(ratio)
    }

    /**
     * 同onCoinsUpdated
     */
    @Deprecated("调用上面的")
    fun addCoins(new: Long) {
        // Does nothing until a coin value exists. Otherwise the same object's total grows by
        // change_rate times new and is posted again; for example, total 100 at rate 2 with new 5
        // gives 110.
        coinLiveData.value?.let {
            it.total = it.total + (it.change_rate * new).toLong()
            coinLiveData.postValue(it)
        }
    }

    /**
     * The setter logs every assignment, but it updates the field and isGameRunning only when the
     * new value differs by equals. Assigning an equal Adventure therefore keeps the earlier
     * instance.
     */
    var adventure: Adventure? = null
        set(value) {
            LogUtil.debug("kwilson", "game status $value")
            if (field != value) {
                isGameRunning = value != null
                field = value
            }
        }

    var isGameRunning: Boolean = false
}
