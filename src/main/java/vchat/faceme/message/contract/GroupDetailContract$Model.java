package vchat.faceme.message.contract;

/**
 * Declares no methods, so GroupDetailModel implements it with an empty body.
 */
public interface GroupDetailContract$Model {


}
