/*
 * Immutable menu entry pairing an image resource id with two text lines.
 */
package com.calvanor.finpro.models

data class MenuItem(val imageResource: Int,val text1: String, val text2:String)
