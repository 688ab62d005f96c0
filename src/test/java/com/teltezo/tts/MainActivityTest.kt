/*
 * Drives MainActivity under Robolectric and checks what it does: the layout, language choice,
 * dictation, reset with ad pacing, sending, the menu and the rate prompt. Each test launches fresh
 * activities, presses buttons found by their string resource, then drains the main looper and
 * reads started intents, toasts, logs, dialogs and shared preferences. Preferences written by one
 * launch are seen by later launches in the same test.
 */
package com.teltezo.tts

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity through resume, so anything it does on start, such as the rate
     * prompt, has already happened when this returns.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs the tasks queued on the main looper so that work posted by a click is done before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: MainActivity, text: Int) {
        val views = ArrayList<View>()
        // findViewsWithText matches any text containing the string, ignoring case, so the
        // exact-equality filter below narrows that down; single() throws on zero or several
        // matches.
        activity.window.decorView.findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT)
        views.single { (it as TextView).text == activity.getString(text) }.performClick()
        idle()
    }

    /** Presses Speak with the permission granted and returns the speech intent that starts. */
    private fun dictate(activity: MainActivity): Intent? {
        // With the permission granted up front, the click goes straight to starting the speech
        // intent; the result is null if nothing was started.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(activity, R.string.speak)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun opensWithToolbarViewsAndBanner() {
        val activity = launch()
        assertEquals(activity.getString(R.string.app_name), activity.toolbar.title)
        for (id in listOf(R.id.editText1, R.id.spinner1, R.id.checkBox1, R.id.en, R.id.ru, R.id.adView)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        // The spinner must offer 11 entries.
        assertEquals(11, activity.spinner1.count)
        assertNotNull(activity.findViewById<AdView>(R.id.adView).adListener)
    }

    @Test
    fun spinnerPicksAndRestoresLanguage() {
        val activity = launch()
        // Position 6 maps to "ja-JP", and the choice is saved as "Pref_lang" in the
        // "com.teltezo.sst" preferences.
        activity.spinner1.setSelection(6)
        idle()
        assertEquals("ja-JP", dictate(activity)?.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals(6, activity.getSharedPreferences("com.teltezo.sst", Context.MODE_PRIVATE).getInt("Pref_lang", -1))
        // A second launch must read the saved position back into both the spinner and lang.
        val next = launch()
        assertEquals(6, next.spinner1.selectedItemPosition)
        assertEquals("ja-JP", next.lang)
    }

    @Test
    fun radioButtonPicksLanguage() {
        val activity = launch()
        val jp = activity.findViewById<RadioButton>(R.id.jp)
        val fr = activity.findViewById<RadioButton>(R.id.fr)
        jp.performClick()
        // The radio buttons exclude each other, so the last click wins.
        fr.performClick()
        assertFalse(jp.isChecked)
        assertTrue(fr.isChecked)
        assertEquals("fr-FR", dictate(activity)?.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    }

    @Test
    fun dictationPutsFirstResultInText() {
        val activity = launch()
        val speech = dictate(activity)!!
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        // Of the results delivered, only the first goes into the text.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("hello there", "hello")))
        assertEquals("hello there", activity.et.text.toString())
    }

    @Test
    fun dictationRefusedOrUnsupported() {
        val activity = launch()
        click(activity, R.string.speak)
        // Without the permission granted, the click asks for it instead of dictating.
        val asked = shadowOf(activity).lastRequestedPermission
        // Drops the intent the request started, so the null check below sees only what follows the
        // denial.
        shadowOf(activity).nextStartedActivity // the permission request itself
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // After a denial, nothing must be started.
        assertNull(shadowOf(activity).nextStartedActivity)

        // From here, startActivity throws when no activity resolves the intent, which the app must
        // turn into a toast.
        shadowOf(activity.application).checkActivities(true)
        dictate(activity)
        assertEquals("Speech recognition not supported", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetClearsTextWithInterstitialPacing() {
        val activity = launch()
        val pf = activity.getSharedPreferences("PF", Context.MODE_PRIVATE)
        // Counts log entries under the AdMob tag, read here as interstitials shown.
        val shown = { ShadowLog.getLogsForTag("AdMob").size }
        activity.et.setText("one")
        click(activity, R.string.reset)
        assertEquals("", activity.et.text.toString())
        assertEquals(1, shown())
        // "d" in "PF" holds the time of the last interstitial and must be set by the first reset.
        val stamp = pf.getLong("d", 0)
        assertNotEquals(0L, stamp)

        activity.et.setText("two")
        click(activity, R.string.reset)
        assertEquals("", activity.et.text.toString())
        // A second reset right away still clears the text but shows no ad and leaves the stamp
        // unchanged.
        assertEquals(1, shown())
        assertEquals(stamp, pf.getLong("d", 0))

        // Moving the stamp back by 41000 ms must be enough for another ad, so the required gap is
        // at most that.
        pf.edit().putLong("d", stamp - 41000).commit()
        click(activity, R.string.reset)
        assertEquals(2, shown())
    }

    @Test
    fun sendsBySmsOrWhatsApp() {
        val activity = launch()
        activity.et.setText("hi")
        // With the checkbox clear, sending opens an SMS with the text as "sms_body".
        click(activity, R.string.send)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:", sms.dataString)
        assertEquals("hi", sms.getStringExtra("sms_body"))

        activity.cbox.performClick()
        click(activity, R.string.send)
        // With the checkbox ticked but no launcher entry for com.whatsapp, nothing starts and a
        // toast explains why.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("WhatsApp isn't installed", ShadowToast.getTextOfLatestToast())

        // Adding a launcher entry for the package makes WhatsApp count as installed.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Main" } })
        click(activity, R.string.send)
        val whatsApp = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, whatsApp.action)
        assertEquals("com.whatsapp", whatsApp.`package`)
        assertEquals("hi", whatsApp.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun menuSharesAndCloses() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.shre)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The share text must name the app and carry its Play Store link.
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(activity.getString(R.string.app_name)))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.teltezo.tts"))

        shadowOf(activity).clickMenuItem(R.id.close)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratePromptOnFirstLaunchOpensStorePage() {
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The prompt offers no never button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.teltezo.tts", store.dataString)
    }

    @Test
    fun ratePromptAgainFromFourthLaunch() {
        // Shown dialogs add up across launches: the counts 1, 1, 1, 2 mean the prompt appears on
        // the first launch, not on the second or third, and again on the fourth.
        val shown = listOf(1, 1, 1, 2).map { launch(); ShadowDialog.getShownDialogs().size }
        assertEquals(listOf(1, 1, 1, 2), shown)
    }
}
