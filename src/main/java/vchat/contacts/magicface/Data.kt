/*
 * Holds one nullable, mutable top-level string shared across this package.
 */
package vchat.contacts.magicface

var data :String? = null
