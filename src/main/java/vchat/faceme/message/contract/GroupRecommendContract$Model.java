package vchat.faceme.message.contract;

/**
 * Declares no methods, so GroupRecommendModel implements it with an empty body.
 */
public interface GroupRecommendContract$Model {
}
