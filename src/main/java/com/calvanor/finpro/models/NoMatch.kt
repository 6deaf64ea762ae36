package com.calvanor.finpro.models

/**
 * getValue always returns an empty string, isEmpty always true; each clone is new.
 */
internal class NoMatch : IRptOption("","") {

    override fun  getValue():String =""
    override fun getClone(): IRptOption {
        return NoMatch()
    }
    override fun isEmpty(): Boolean {
        return true
    }
}
