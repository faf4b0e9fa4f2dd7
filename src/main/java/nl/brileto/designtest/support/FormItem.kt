/*
 * Holds one named form value, optionally linked to another item.
 */
package nl.brileto.designtest.support

data class FormItem(val name: String, val value: String, val link: FormItem? = null)
