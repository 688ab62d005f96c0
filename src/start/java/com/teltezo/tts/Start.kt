/*
 * Launches MainActivity under Robolectric and prints the text of every visible view, first in the
 * window and then in the latest dialog, if one was shown.
 */
package com.teltezo.tts

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Starts the app under Robolectric, its host here, and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.let { println("== dialog"); show(it.window!!.decorView) }
    }

    private fun show(view: View) {
        // A hidden view is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        // Spinner has to come before ViewGroup because a Spinner is itself a ViewGroup; it prints
        // its selection in brackets, and an empty TextView prints its hint instead.
        when (view) {
            is Spinner -> println("[${view.selectedItem}]")
            is TextView -> println((view.text.ifEmpty { view.hint ?: "" }).toString())
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
