/*
 * Empty group chat model; the contract adds no members here.
 */
package vchat.faceme.message.model;

import vchat.faceme.message.contract.GroupChatContract;

public class GroupChatModel implements GroupChatContract.Model {
}
