package vchat.contacts.model;

import vchat.common.provider.contacts.IRelationProvider;

/**
 * The relation provider as the contacts module implements it (ContactImpl, route
 * /contacts/model/interface); GroupChatProviderImpl reads users through it.
 */
public interface UserInternalProvider extends IRelationProvider {
}
