/*
 * Decides on each launch whether to ask for a rating, keeping its counters in the "apprater"
 * preferences so they outlive the process. The builder methods set the thresholds and texts first;
 * then appLaunched counts the launch and, once both thresholds are met, shows an AlertDialog whose
 * rate and never buttons set a done flag that stops every later prompt.
 */
package renberel.com.extras.com.kila.apprater_dialog.lars

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.concurrent.TimeUnit

class AppRater {

    /**
     * Counts the launches in its own preferences and asks the person to rate the app once enough
     * launches and time since the first one have passed, until the person rates it or says never.
     */
    class DefaultBuilder(private val context: Context, private val packageName: String) {
        /**
         * Keys: "first" holds the time of the first counted launch, "count" the launches so far,
         * and "done" whether prompting has stopped.
         */
        private val pf = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        private var waitMillis = 0L
        private var launches = 0
        private var title: String? = null
        private var message: String? = null
        private var rateButton: String? = null
        private var laterButton: String? = null
        private var neverButton: String? = null

        /**
         * Call neverButton(null) after this call, not before, or this call puts the never text
         * back.
         */
        fun showDefault() = apply {
            title = "Rate this app"
            message = "If you enjoy this app, please take a moment to rate it. Thanks for your support!"
            rateButton = "Rate"
            laterButton = "Not now"
            neverButton = "Never"
        }

        /**
         * For example, TimeUnit.DAYS with 2 gives 172800000 ms; the default of zero means no wait.
         */
        fun timeToWait(unit: TimeUnit, time: Long) = apply { waitMillis = unit.toMillis(time) }

        fun timesToLaunch(times: Int) = apply { launches = times }

        /** A null text leaves the never button out. */
        fun neverButton(text: String?) = apply { neverButton = text }

        fun appLaunched() {
            if (pf.getBoolean("done", false)) return
            val now = System.currentTimeMillis()
            // On the first launch nothing is stored yet, so the default makes "first" equal to
            // now.
            val first = pf.getLong("first", now)
            val count = pf.getInt("count", 0) + 1
            pf.edit().putLong("first", first).putInt("count", count).commit()
            // Example: with 3 launches and no wait, launches 1 and 2 stay quiet, and every launch
            // from the third prompts until done is set.
            if (count >= launches && now - first >= waitMillis) show()
        }

        private fun show() {
            val done = { pf.edit().putBoolean("done", true).commit() }
            val dialog = AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(rateButton) { _, _ ->
                        done()
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    }
                    .setNeutralButton(laterButton, null)
            if (neverButton != null) dialog.setNegativeButton(neverButton) { _, _ -> done() }
            dialog.show()
        }
    }
}
