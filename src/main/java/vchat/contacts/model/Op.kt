/*
 * Source-only marker for GroupMemberOperation.op, with no runtime effect.
 */
package vchat.contacts.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class Op
