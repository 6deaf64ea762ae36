package com.calvanor.finpro

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): Robolectric is the phone and stubs/server the API. Starts the stand-in,
 * points the app's page at it, launches the manifest's launcher (LogIn), logs in with
 * -Duser / -Dpassword (a demo agent by default), and prints and saves each screen it reaches
 * under target/screens/.
 * Run with: mvn -q test -Dtest=AppStart [-Duser=retailer -Dpassword=retail123]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppHost() {
    private fun show(name: String, screen: Activity) {
        await(name) { true }
        println("== $name ==\n" + Screens.describe(screen))
        println("saved " + Screens.savePng(screen, name.lowercase()))
    }

    @Test
    fun start() {
        println("API stand-in at $page")
        val logIn = launchLogIn()
        show("LogIn", logIn)
        typeAndSubmit(logIn, System.getProperty("user", "agentb"), System.getProperty("password", "agent123"))
        val dashboard = follow(logIn, Dashboard::class.java)
        await("report policy") { REPORT_POLICY != null }
        show("Dashboard", dashboard)
    }
}
