/*
 * Empty group recommend model with no members of its own.
 */
package vchat.faceme.message.model;

import vchat.faceme.message.contract.GroupRecommendContract;

public class GroupRecommendModel implements GroupRecommendContract.Model {
}
