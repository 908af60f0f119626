/*
 * Turns a group notification into a readable English sentence and, when given a TextView, shows it
 * with named members coloured and clickable. buildGroupNotifyText first splits the target members
 * into the operator, the current user and everyone else. It then picks a leading and a trailing
 * phrase by the operation string and joins them as operator name, leading phrase, target names,
 * trailing phrase. Span offsets are computed from those same pieces, so text and spans must be
 * built in step. Member taps open the contact detail route, except in NotFriend notices, where
 * they go to the caller's IGroupHelperListener.
 */
package vchat.faceme.message.utily;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.analytics.Analytics;
import vchat.common.entity.ChatContractBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatMember;
import vchat.common.widget.CommonToast;

public class GroupInfoHelper {

    /**
     * Returns lowercase "you" for the logged-in user; buildGroupNotifyText compares against that
     * exact string to spot the current user among the targets.
     */
    public static String getMemberName(UserBase m) {
        if (UserManager.getInstance().getUserInfo().userId == m.getUserId()) {
            return "you";
        }
        return m.getShowRemarkName();
    }
    /**
     * Unlike getMemberName this returns capitalised "You", which buildGroupNotifyText checks when
     * the operator is the current user.
     */
    public static String getContractName(ChatContractBean m) {
        if (UserManager.getInstance().getUserInfo().userId == m.user_id) {
            return "You";
        }
        return m.getShowRemarkName();
    }

    /**
     * Passes no listener, so taps on names in NotFriend notices do nothing.
     */
    public static String buildGroupNotifyText(ImGroupNtfMessageBean data, TextView textView) {
        return buildGroupNotifyText(data, textView, null);
    }

    /**
     * Returns the plain sentence when textView is null. With a TextView it sets the text itself
     * and returns the sentence only on the early-exit paths; otherwise it returns an empty string.
     */
    public static String buildGroupNotifyText(ImGroupNtfMessageBean data, TextView textView, IGroupHelperListener listener) {
        try {
            StringBuilder sb = new StringBuilder();

            String operation = data.getOperation();
            String topName = "";

            boolean hasYou = false;
            GroupChatMember topGroupChatMember = null;
            StringBuilder targetNames = new StringBuilder();
            List<String> split = new ArrayList<>();
            List<GroupChatMember> members = new ArrayList<>();
            // A target whose id matches the operator becomes the leading name, and the current
            // user only sets hasYou and is left out. Every other name goes into split and members
            // at the same index, which the span loop relies on.
            if (data.getGroupNtfData().targetMembers != null && data.getGroupNtfData().targetMembers.size() > 0) {
                int size = data.getGroupNtfData().targetMembers.size();
                for (int i = 0; i < size; i++) {
                    GroupChatMember member = data.getGroupNtfData().targetMembers.get(i);
                    String memberName = getMemberName(member);
                    if (member.getUserId() != data.getGroupNtfData().operatorUserId) {

                        if (memberName.equals("you")) {
                            hasYou = true;
                        } else {
                            split.add(memberName);
                            targetNames.append(memberName);
                            // The separator is skipped only after the last list entry, so when the
                            // operator or the current user is last, a trailing ", " is left for
                            // the next step to remove.
                            if (i != data.getGroupNtfData().targetMembers.size() - 1) {
                                targetNames.append(", ");
                            }
                            members.add(member);
                        }
                    } else {
                        topName = memberName;
                        topGroupChatMember = member;
                    }
                }
            }
            // Example: targets Ann, Bob and you build "Ann, Bob, ", trimmed here to "Ann, Bob".
            if (targetNames.length() > 0 && targetNames.toString().endsWith(", ")) {
                targetNames = new StringBuilder(targetNames.substring(0, targetNames.lastIndexOf(", ")));
            }
            String topDes = "";
            String bottomDes = "";
            if ("Create".equals(operation) || "Add".equals(operation) || "ShareEnter".equals(operation)) {

                // For these operations the operator always comes from operatorUser, replacing any
                // operator found among the targets. The member built here carries only the id,
                // which is all a tap needs to open the profile.
                topName = getContractName(data.getGroupNtfData().operatorUser);
                topGroupChatMember = new GroupChatMember(data.getGroupNtfData().operatorUserId, "", "", "", "", 0, "");
                // When the current user acted with no other targets, a fixed sentence is set and
                // returned with no spans: the share-join text for ShareEnter, the create text
                // otherwise.
                if (topName.equals("You") && targetNames.length() == 0) {
                    if ("ShareEnter".equals(operation)) {
                        String data1 = "You joined by this group's invitation";
                        if (textView != null) {
                            textView.setText(data1);
                        }
                        return data1;
                    } else {
                        String data1 = "You create the group";
                        if (textView != null) {
                            textView.setText(data1);
                        }
                        return data1;
                    }
                }
                // Someone else joining through a shared invitation reads, for example, "Ann joined
                // by this group's invitation".
                if (targetNames.length() == 0 && !hasYou && "ShareEnter".equals(operation)) {
                    topDes = "";
                    bottomDes = " joined by this group's invitation";
                } else {

                    // Example: operator Ann with targets you and Bob gives "Ann invited you and
                    // Bob to join the group"; with only you it gives "Ann invited you to join the
                    // group".
                    if (hasYou) {
                        if (targetNames.length() == 0)
                            topDes = " invited you";
                        else
                            topDes = " invited you and ";
                    } else {
                        topDes = " invited ";
                    }
                    bottomDes = " to join the group";
                }
            } else if ("Kicked".equals(operation)) {
                // The operator name comes from the targets when the operator is listed there, and
                // from operatorUser otherwise.
                if (TextUtils.isEmpty(topName)) {
                    topName = getContractName(data.getGroupNtfData().operatorUser);
                    topGroupChatMember = new GroupChatMember(data.getGroupNtfData().operatorUserId, "", "", "", "", 0, "");
                }
                // If the current user is among those removed, only a fixed sentence is produced,
                // with no spans and without the other names.
                if (hasYou) {
                    String you = "You were removed from the group by " + topName;
                    if (textView != null) {
                        textView.setText(you);
                    }
                    return you;
                } else {
                    topDes = " removed ";
                    bottomDes = "";
                }
            } else if ("Dismiss".equals(operation)) {
                if (TextUtils.isEmpty(topName)) {
                    topName = getContractName(data.getGroupNtfData().operatorUser);
                    topGroupChatMember = new GroupChatMember(data.getGroupNtfData().operatorUserId, "", "", "", "", 0, "");
                }
                topDes = " removed ";
                bottomDes = "";
                // The current user is always appended as the last name, as in "Ann removed Bob,
                // you"; since "you" is not in split, it gets no span.
                if (targetNames.length() > 0) {
                    targetNames.append(", ");
                }
                targetNames.append("you");
            } else if ("Quit".equals(operation)) {
                // Quit has a leading name only when the operator appears among the targets, giving
                // for example "Ann left".
                topDes = "";
                bottomDes = " left";
            } else if ("Rename".equals(operation)) {
                if (TextUtils.isEmpty(topName)) {
                    topName = getContractName(data.getGroupNtfData().operatorUser);
                    topGroupChatMember = new GroupChatMember(data.getGroupNtfData().operatorUserId, "", "", "", "", 0, "");
                }
                topDes = " modified group name to ";
                // The new group name becomes the trailing phrase, and for renames the operator
                // name is not made clickable.
                bottomDes = data.getGroupNtfData().groupInfo.getRemark();
            } else if ("NotFriend".equals(operation)) {
                // The operator is dropped so the sentence starts with the rejected names. Plural
                // wording is used for more than one name, as in "Ann, Bob aren't your friends,
                // can't add to group".
                bottomDes = split.size() > 1 ? " aren't your friends, can't add to group" : " isn't your friend, can't add to group";
                topDes = "";
                topName = "";
            }
            // Operations not matched above reach here with empty phrases, giving just the operator
            // and target names.
            sb.append(topName);
            sb.append(topDes);

            sb.append(targetNames);
            sb.append(bottomDes);

            if (textView != null) {
                SpannableString spannableString = new SpannableString(sb.toString());

                // The operator name sits at offset 0 and stays plain when it is empty, when it is
                // the current user, or for a rename.
                if (!TextUtils.isEmpty(topName) && !topName.equals("You") && !"Rename".equals(operation)) {
                    applyClickSpan(spannableString, 0, topName.length(), topGroupChatMember, listener, null);
                }
                if (split.size() > 0) {
                    // Names start after the operator name and leading phrase and are separated by
                    // two characters. Example: "Ann" plus " invited " puts Bob at 12 to 15 and the
                    // next name at 17.
                    int start = topName.length() + topDes.length();
                    for (int i = 0; i < split.size(); i++) {
                        String s = split.get(i);
                        if (!s.equals("you"))
                            applyClickSpan(spannableString, start, start + s.length(), members.get(i), listener, operation);
                        start = start + s.length();
                        if (i != split.size() - 1) {
                            start = start + 2;
                        }
                    }
                }
                textView.setText(spannableString);
            } else {
                return sb.toString();
            }
            return "";
        } catch (Exception e) {
            String s = "GroupInfoHelper error => data :" + GsonUtil.toJson(data);
            RuntimeException runtimeException = new RuntimeException(s, e);
            Analytics.getInstance().reportThrowable(runtimeException);
            if (BuildTypeUtil.isDebug()) {
                CommonToast.show("这个群有崩溃，请立即给开发查看");
            }
        }

        return "";
    }


    /**
     * Puts a click span and a colour span over the same range. A ClickableSpan only receives taps
     * if the TextView has a movement method, which this class does not set.
     */
    private static void applyClickSpan(SpannableString spannableString, int start, int end, GroupChatMember groupChatMember, IGroupHelperListener listener, String operation) {
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //非好友处理
                        if (!TextUtils.isEmpty(operation) && "NotFriend".equals(operation)) {
                            // A null member or listener makes the tap do nothing.
                            if (groupChatMember != null && listener != null) {
                                LogUtil.debug("jane_clickspan", "点击了:" + groupChatMember.getShowRemarkName());
                                listener.onMemberClick(groupChatMember);
                            }

                        } else {
                            // Every notice other than NotFriend opens the contact detail route
                            // with the member's user id.
                            Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                            postcard.withLong("user_id", groupChatMember.getUserId());
                            postcard.navigation();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        //去掉下划线
                        ds.setUnderlineText(false);
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6656F5")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Receives member taps from NotFriend notices only.
     */
    public interface IGroupHelperListener {
        void onMemberClick(GroupChatMember groupChatMember);
    }

    /**
     * 判断当前登录用户是否被加群
     */
    public static boolean isCurrentUserAdded(DisplayMessage displayMessage) {
        // Only group notification content can qualify.
        if (!(displayMessage.getContent() instanceof ImGroupNtfMessageBean)) {
            return false;
        }
        ImGroupNtfMessageBean data = (ImGroupNtfMessageBean) displayMessage.getContent();
        // Only Add notices are checked. The result is true as soon as any target id equals the
        // logged-in user's id, and false for missing data or an empty target list.
        if ("Add".equals(data.getOperation())) {
            long currentId = UserManager.getInstance().getUserInfo().userId;
            ImGroupNtfMessageBean.GroupNtfData groupNtfData = data.getGroupNtfData();
            if (groupNtfData == null || groupNtfData.targetMembers == null || groupNtfData.targetMembers.size() <= 0) {
                return false;
            }
            int size = groupNtfData.targetMembers.size();
            for (int i = 0; i < size; i++) {
                GroupChatMember member = groupNtfData.targetMembers.get(i);
                if (currentId == member.getUserId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
