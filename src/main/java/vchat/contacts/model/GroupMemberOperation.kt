/*
 * Member operation: op 0 keeps only uids, op 1 removes them.
 */
package vchat.contacts.model

internal data class GroupMemberOperation(@Op val op: Int, val uids: List<Long>) {

}
