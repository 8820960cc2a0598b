/*
 * Function object that ignores its argument and always returns null.
 */
package com.beltavex.app.ui

object DefaultItemKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
