/*
 * Empty group detail model; it declares nothing beyond the contract.
 */
package vchat.faceme.message.model;

import vchat.faceme.message.contract.GroupDetailContract;

public class GroupDetailModel implements GroupDetailContract.Model {

}
