package com.calvanor.finpro

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): Robolectric is the phone. Launches the manifest's launcher, LogIn, prints
 * what the screen shows and saves it as target/screens/login.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        Screens.giveDeviceId()
        val logIn = Robolectric.buildActivity(LogIn::class.java).setup().get()
        println("== LogIn ==\n" + Screens.describe(logIn))
        println("saved " + Screens.savePng(logIn, "login"))
    }
}
