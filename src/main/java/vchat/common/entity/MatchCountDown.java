package vchat.common.entity;

/**
 * The countdown card at the end of the match list, shown until the next batch is due.
 */
public class MatchCountDown {
}
