/*
 * Placeholder report option that is always empty, has an empty value, and clones to a fresh
 * NoMatch.
 */
package com.calvanor.finpro.models

internal class NoMatch : IRptOption("","") {

    override val value:String get() =""
    override val clone: IRptOption get() {
        return NoMatch()
    }
    override val isEmpty: Boolean get() {
        return true
    }

}
