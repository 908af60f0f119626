/*
 * Carries one MatchInfo, stored and returned by reference, null until setMatchInfo is called.
 */
package vchat.common.event;

import vchat.common.entity.matchvideo.MatchInfo;

public class VideoCallEndEvent {
    MatchInfo matchInfo;

    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    public MatchInfo getMatchInfo() {
        return matchInfo;
    }
}
