/*
 * Ties an AdView banner to the lifecycle of whatever owner registers this observer. The banner
 * loads its ad on create, then resumes and pauses along with the owner.
 */
package renberel.com.extras

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class LifeCycleBanner(var banner: AdView) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {

        // The listener is attached after the load starts, and all of its callbacks are empty, so
        // load failures are silently ignored.
        this.banner.loadAd(AdRequest.Builder().build())
        this.banner.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }

            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        this.banner.resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        this.banner.pause()
    }

}
