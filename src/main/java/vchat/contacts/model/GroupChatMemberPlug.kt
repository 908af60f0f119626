/*
 * Group member model built either from a stored member row plus the user's cached profile, or from
 * a server member response; the primary constructor passes the current time to the parent at the
 * position after remarked.
 */
package vchat.contacts.model

import vchat.common.greendao.user.UserBase
import vchat.common.model.GroupChatMember

internal class GroupChatMemberPlug(val memberId: Long?, userId: Long, globalId: String?, ryId: String?, relation: Int, nickname: String?, avatar: String?, sex: Int, remark: String, remarked: String, groupRemark: String?,val createTime: Long, isVip: Int) : GroupChatMember(userId, globalId, ryId, relation, nickname, avatar, sex, remark, remarked, System.currentTimeMillis(),isVip, groupRemark) {

    /**
     * Used for database rows: a missing UserBase gives relation, sex and vip of 0 and empty
     * remarks.
     */
    constructor(id: Long, userId: Long, user: UserBase?, groupRemark: String?, createTime: Long) : this(id, userId, user?.globalId, user?.ryId, user?.relation ?: 0, user?.nickname, user?.avatar, user?.sex
            ?: 0, user?.remark ?: "", user?.remarked ?: "", groupRemark, createTime,user?.vip?:0)

    /**
     * Used for server responses: memberId is null, and relation, sex and remarks take defaults.
     */
    constructor(userId: Long, globalId: String?, ryId: String?, nickname: String?, avatar: String?, groupRemark: String?, createTime: Long, isVip: Int) : this(null, userId, globalId, ryId, 0, nickname, avatar, 0, "", "", groupRemark, createTime,isVip)

}
