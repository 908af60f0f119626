package vchat.faceme.message.view.iv;

import kotlin.Pair;

/**
 * A conversation list that shows the visitors entry: first is the read and second the unread
 * visitor count.
 */
public interface IVisitorsConversationView {
    void onUnreadCountChanged(Pair<Long, Long> counts);
}
