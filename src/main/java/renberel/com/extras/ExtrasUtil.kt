/*
 * Manages one shared interstitial ad and an app-rating prompt. initManager must run first: it
 * stores the Application and unit id, builds the ad and a single reused request, and attaches a
 * listener that reloads on close and then runs the most recent callback. showInterstitial
 * throttles shows using timestamps kept in private preferences. When the ad is skipped or not yet
 * loaded, it runs the caller's action directly. rateThisApp sets up the rating prompt differently
 * on its first call than on later ones.
 */
package renberel.com.extras

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import renberel.com.extras.com.kila.apprater_dialog.lars.AppRater
import org.joda.time.DateTime
import org.joda.time.Seconds
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class ExtrasUtil {

    companion object {

        /**
         * Application used to build the ad and open preferences; only initManager sets it, so a
         * get() before that returns null.
         */
        val app = AtomicReference<Application>()
        val interstitial_admob: AtomicReference<String> = AtomicReference<String>()
        lateinit var request: AdRequest
        /**
         * Replaced on every showInterstitial call, so only the latest caller's action runs when an
         * ad closes.
         */
        lateinit var onClose: () -> Unit
        lateinit var interstitialAd: InterstitialAd

        fun initManager(app: Application, interstitial_admob: String) {
            ExtrasUtil.app.set(app)
            ExtrasUtil.interstitial_admob.set(interstitial_admob)

            // These lateinit fields are read by showInterstitial, so calling it before initManager
            // throws.
            ExtrasUtil.interstitialAd = InterstitialAd(ExtrasUtil.app.get())
            ExtrasUtil.interstitialAd.adUnitId = interstitial_admob
            ExtrasUtil.request = AdRequest.Builder().build()

            ExtrasUtil.interstitialAd.adListener = object : AdListener() {
                override fun onAdOpened() {
                }

                // Reloading first means an ad can be ready for the next show before the caller's
                // flow resumes.
                override fun onAdClosed() {
                    ExtrasUtil.interstitialAd.loadAd(ExtrasUtil.request)
                    ExtrasUtil.onClose()
                }
            }

            ExtrasUtil.interstitialAd.loadAd(ExtrasUtil.request)
        }

        fun showInterstitial(action_close: () -> Unit) {
            ExtrasUtil.onClose = action_close

            val pf = ExtrasUtil.app.get().getSharedPreferences("PF", Context.MODE_PRIVATE)

            // A zero value means no show time is recorded yet, so the first call skips the
            // interval check.
            if (pf.getLong("d", 0).toInt() == 0) {
                // Committed even when the ad is not loaded, so a missed show still starts the
                // waiting period.
                pf.edit().putLong("d", DateTime().millis).commit()

                if (ExtrasUtil.interstitialAd.isLoaded) {
                    Log.d("AdMob", "Admob Interistial showed")
                    ExtrasUtil.interstitialAd.show()
                } else {
                    // The caller is never held up waiting for the ad, because loading starts and
                    // the action runs immediately.
                    ExtrasUtil.interstitialAd.loadAd(ExtrasUtil.request)
                    action_close()
                }

            } else {
                // For example, with "i" unset, a last show 100 s ago gives 100 >= 40 and shows the
                // ad, while one 30 s ago only runs the action.
                val s = Seconds.secondsBetween(DateTime(pf.getLong("d", 0)), DateTime())

                if (s.seconds >= pf.getInt("i", 40)) {

                    pf.edit().putLong("d", DateTime().millis).commit()

                    if (ExtrasUtil.interstitialAd.isLoaded) {
                        Log.d("AdMob", "Admob Interistial showed")
                        ExtrasUtil.interstitialAd.show()
                    } else {
                        ExtrasUtil.interstitialAd.loadAd(ExtrasUtil.request)
                        action_close()
                    }

                } else {
                    action_close()
                }
            }

        }

        fun rateThisApp(context: Context) {

            val pf = context.getSharedPreferences("rr", Context.MODE_PRIVATE)

            // The flag is committed at once in its own "rr" preferences, so only the very first
            // call takes this branch.
            if (!pf.getBoolean("first", false)) {
                pf.edit().putBoolean("first", true).commit()
                // First launch: no launch count required before asking to rate.
                AppRater.DefaultBuilder(context, context.packageName)
                        .showDefault()
                        .timeToWait(TimeUnit.SECONDS, 0)
                        .timesToLaunch(0)
                        .neverButton(null)
                        .appLaunched()
            } else {
                AppRater.DefaultBuilder(context, context.packageName)
                        .showDefault()
                        .timeToWait(TimeUnit.SECONDS, 0)
                        .timesToLaunch(4) // wait until 4 launches before asking to rate
                        .neverButton(null)
                        .appLaunched()
            }

        }

    }

}
