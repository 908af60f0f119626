/*
 * Contract for the user and relationship data behind the "/contacts/model/interface" route. It
 * covers users looked up by numeric id or by ry id, visitors and their read state, blocked users,
 * friend sync, saved group members and keyword search. Many methods take a StorageContext, which
 * the callers shown here build from the current user's id. Methods that declare RestException can
 * fail with it. The two @Nullable finders declare no exception and may return null instead.
 */
package vchat.common.provider.contacts;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.kevin.core.http.net.exception.RestException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

import vchat.common.greendao.im.ImInviteNtfVisitor;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.Visitor;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.group_chat.IGroupChatProvider;

public interface IRelationProvider extends IProvider {
    List<Visitor> getVisitors(@Nonnull StorageContext context);

    @Nonnull
    Map<String, UserBase>  getUsersByRyIds(List<String> ryIds);

    Map<Long, User> fetchUsers(@Nonnull StorageContext context, Collection<Long> userIds) throws RestException;

    @Nonnull
    Map<Long, UserBase>  getUserBasesByIds(@Nonnull StorageContext context, List<Long> userIds);

    @Nonnull
    User getUserByRyId(String rongyunId) throws RestException;

    @Nullable
    UserBase findUserBaseById(long userId);

    @Nonnull
    UserBase getUserBase(long userId, boolean saveInDatabase) throws RestException;

    void syncFriends();

    void saveUserSource(long userId, int source);

    void saveVisitor(@Nonnull ImInviteNtfVisitor message);

    void removeBlockedUser(@Nonnull StorageContext context, long... userIds);

    void addBlockedUsers(@Nonnull StorageContext context, UserBase... users);

    boolean saveUserBase(@Nonnull UserBase user);

    long getUnreadVisitorCount(@Nonnull StorageContext context);

    User loadUserById(long uid) throws RestException;

    @Nullable
    UserBase findLocalUserBaseByRyId(String ryId);

    void saveGroupMembers(@Nonnull StorageContext context, @Nonnull List<? extends GroupChatMember> members);

    void markVisitorsRead(@Nonnull StorageContext context, long... userIds);

    List<UserBase> searchUsers(@Nonnull String keyword);

    Pair<Long, Long> getVisitorCounts(@Nonnull StorageContext context);

    User getUserById(long userId) throws RestException;

    /**
     * ProviderFactory.getGroupChatProvider returns this value unchanged, so a null here reaches
     * that factory method's callers.
     */
    @Nullable
    IGroupChatProvider getGroupChatProvider();

    @Nonnull
    List<UserBase> getBlockedUsers(@Nonnull StorageContext context);

    @Nonnull
    UserBase getUserBaseByRyId(@Nonnull String ryId) throws RestException;

}
