/*
 * Holds the wait that AppTest relies on, a walker turning a view tree into its visible texts, and
 * a runner that prints the loaded home screen.
 */
package com.example.radarpro

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.radarpro.remote.ClientConfigs
import com.example.radarpro.server.Backend
import com.example.radarpro.ui.home_vpn.HomeVpnFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Not a test: starts the app against the backend's stand-in and prints its screen
// (mvn -q test -Dtest=StartApp).
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        ClientConfigs.serverURL = Backend().start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.fragmentManager.findFragmentById(android.R.id.content) as HomeVpnFragment
        idleUntil { fragment.viewModel.locationList.get().isNotEmpty() }
        println("Screen: " + screen(fragment.view!!).joinToString(" | "))
        println("Locations: " + fragment.viewModel.locationList.get().joinToString(" | "))
    }
}

// Runs the main looper until the condition holds, as the app's background work answers.
fun idleUntil(condition: () -> Boolean) {
    // Fails after ten seconds rather than hanging if the work never finishes.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs what background threads have posted to the main looper; the sleep lets those
        // threads progress before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // A final idle runs callbacks queued as the condition came true, before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle()
}

fun screen(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { screen(view.getChildAt(it)) }
    // Checked after ViewGroup; buttons, being TextViews, print their text, other views their class
    // name.
    view is TextView -> listOf(view.text.toString())
    else -> listOf(view.javaClass.simpleName)
}
