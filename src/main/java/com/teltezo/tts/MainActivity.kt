/*
 * Lets the user dictate text, choose a recognition language and send the text either as an SMS or
 * through one fixed messaging package. The current locale tag lives in lang, which the spinner
 * handler, the ten radio button handlers and onNothingSelected all overwrite. The spinner's
 * position is also saved to preferences and restored when the screen is created. startListen asks
 * for the microphone permission and then launches the recognizer activity with lang, and
 * onActivityResult puts the first result into the text box. An in-process SpeechRecognizer with
 * its own listener can also append chosen results. Most user actions run only inside a block
 * handed to ExtrasUtil.showInterstitial.
 */
package com.teltezo.tts

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.fondesa.kpermissions.extension.onAccepted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import renberel.com.extras.ExtrasUtil
import renberel.com.extras.LifeCycleBanner

class MainActivity : AppCompatActivity() {
    private var mInterstitialAd: InterstitialAd? = null
    internal lateinit var toolbar: Toolbar
    lateinit var et: EditText
    lateinit var cbox: CheckBox
    /**
     * Created in onCreate and released in onDestroy. Its results reach MyRecognitionListener, not
     * onActivityResult.
     */
    internal lateinit var sr: SpeechRecognizer
    internal var adID: String? = null
    /**
     * One builder is shared by every onResults call, so each call replaces the title and items
     * that the previous call set.
     */
    lateinit var builder: AlertDialog.Builder
    var font: Typeface? = null

    lateinit var listener: MyRecognitionListener
    internal var pbar: ProgressBar? = null
    lateinit var spinner1: Spinner
    lateinit var settings: SharedPreferences
    /**
     * Created once in onCreate and reused by CustomOnItemSelectedListener for every save, so it
     * has to be assigned before the spinner delivers its first selection.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * The locale tag handed to the recognizer in startListen. It starts as "en-US" and holds
     * whatever the spinner or radio button handler that ran last wrote into it.
     */
    var lang = "en-US"
    internal lateinit var title: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.tabanim_toolbar)
        setSupportActionBar(toolbar)
        et = findViewById(R.id.editText1)
        lifecycle.addObserver(
            LifeCycleBanner(
                findViewById<AdView>(R.id.adView)
            )
        )
        sr = SpeechRecognizer.createSpeechRecognizer(this@MainActivity)
        listener = MyRecognitionListener()
        sr.setRecognitionListener(listener)
        spinner1 = findViewById(R.id.spinner1)
        // Attached before setSelection below, so restoring the saved position runs through this
        // handler, which maps the position to lang and writes it back to preferences.
        spinner1.onItemSelectedListener = CustomOnItemSelectedListener()
        builder = AlertDialog.Builder(this)
        cbox = findViewById(R.id.checkBox1)
        // The keyboard shows a Done action, and the handler below reacts only to that action id.
        et.imeOptions = EditorInfo.IME_ACTION_DONE
        et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                et.clearFocus()
            }
            // Returning false leaves the action unconsumed, so the platform's default handling for
            // it still runs after focus is cleared.
            false
        }
        // The file name is shared with the listener, which writes the same key this line reads.
        settings = getSharedPreferences("com.teltezo.sst", MODE_PRIVATE)
        editor = settings.edit()
        // Position 0 is used when nothing was saved. The spinner handler maps 0 to "ar-SA", not to
        // the field's initial "en-US".
        val pos = settings.getInt("Pref_lang", 0)
        spinner1.setSelection(pos)
        // Runs before any listener below is attached, so every later showInterstitial call in this
        // class comes after this setup.
        ExtrasUtil.initManager(application, getString(R.string.interstitial_ad_unit_id))
        ExtrasUtil.rateThisApp(this@MainActivity)

        val en = findViewById<RadioButton>(R.id.en)
        // Each of the ten radio buttons gets a handler of this same shape. Inside the block passed
        // to showInterstitial, it unchecks the other nine when this button becomes checked, then
        // copies this button's tag into lang. The tag is copied whether isChecked is true or
        // false. Setting isChecked to false on a button that was checked also fires that button's
        // own handler.
        en.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }


        // Same pattern as the en handler. Only which button is left out of the uncheck list
        // differs.
        val jp = findViewById<RadioButton>(R.id.jp)
        jp.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }

        val sp = findViewById<RadioButton>(R.id.sp)
        sp.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }

        val fr = findViewById<RadioButton>(R.id.fr)
        fr.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }

        val de = findViewById<RadioButton>(R.id.de)
        de.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }

                lang = buttonView.tag.toString()
            }
        }

        val ind = findViewById<RadioButton>(R.id.ind)
        ind.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }

        }

        val arab = findViewById<RadioButton>(R.id.arab)
        arab.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }

        val uk = findViewById<RadioButton>(R.id.uk)
        uk.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }

        }

        // This local name shadows Kotlin's implicit lambda parameter name inside onCreate. The
        // handler still follows the shared pattern.
        val it = findViewById<RadioButton>(R.id.it)
        it.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                    findViewById<RadioButton>(R.id.ru).isChecked = false
                }
                lang = buttonView.tag.toString()
            }
        }

        val ru = findViewById<RadioButton>(R.id.ru)
        ru.setOnCheckedChangeListener { buttonView, isChecked ->
            ExtrasUtil.showInterstitial {
                if (isChecked) {
                    findViewById<RadioButton>(R.id.jp).isChecked = false
                    findViewById<RadioButton>(R.id.sp).isChecked = false
                    findViewById<RadioButton>(R.id.fr).isChecked = false
                    findViewById<RadioButton>(R.id.de).isChecked = false
                    findViewById<RadioButton>(R.id.ind).isChecked = false
                    findViewById<RadioButton>(R.id.arab).isChecked = false
                    findViewById<RadioButton>(R.id.uk).isChecked = false
                    findViewById<RadioButton>(R.id.it).isChecked = false
                    findViewById<RadioButton>(R.id.en).isChecked = false
                }
                lang = buttonView.tag.toString()
            }

        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recognizer created in onCreate. Because onCreate always assigns sr, the
        // lateinit field is set by the time this runs.
        sr.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onRestart() {
        super.onRestart()

    }


    override fun onStop() {
        super.onStop()
    }


    /**
     * Returns true for every item, including ids this when does not match, so no selection falls
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Ends this activity directly, with no block around it.
            R.id.close -> finish()
            R.id.shre -> {
                ExtrasUtil.showInterstitial {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    val str = getString(R.string.share_app_default_text)
                    // The template comes from a string resource. The app name and a store link
                    // built from packageName are passed as its format arguments, in that order.
                    val shareText = java.lang.String.format(str,
                            getString(R.string.app_name),
                            "https://play.google.com/store/apps/details?id=" + packageName)
                    intent.putExtra(Intent.EXTRA_TEXT, shareText)
                    intent.type = "text/plain"
                    startActivity(intent)
                }
            }
        }

        return true
    }


    fun reset(v: View) {
        // The text box is cleared only when showInterstitial runs the block it is given.
        ExtrasUtil.showInterstitial {
            et.setText("")
        }

    }

    /**
     * Receives the result of the recognizer activity started in startListen, matched by
     * VOICE_RECOGNITION_REQUEST_CODE. Cancelled or empty results leave the text unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)

            if (resultCode == Activity.RESULT_OK && data != null) {
                val text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Takes only the first candidate, which the recognizer ranks highest, and replaces
                // the whole text. onResults appends instead. A result list with no entries would
                // throw at index 0.
                et.setText(text!![0])
            }
    }

    fun goToNextLevel() {

    }


    fun send(v: View) {

        ExtrasUtil.showInterstitial {
            // The checkbox picks the route: checked sends through the fixed messaging package,
            // unchecked opens an SMS composer. Both routes send the text box's current contents.
            if (cbox.isChecked) {
                val whatsappIntent = Intent(Intent.ACTION_SEND)
                whatsappIntent.type = "text/plain"
                whatsappIntent.setPackage("com.whatsapp")
                val _msg = et.text.toString()
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, _msg)
                // The launch intent is used only to check that the package is installed. A null
                // result shows the toast instead of starting the send intent.
                val intent = packageManager
                        .getLaunchIntentForPackage("com.whatsapp")
                if (intent != null) {
                    startActivity(whatsappIntent)
                } else {
                    Toast.makeText(this@MainActivity, "WhatsApp isn't installed", Toast.LENGTH_SHORT).show()
                }

            } else {
                val smsIntent = Intent(Intent.ACTION_SENDTO)
                // "smsto:" with no number leaves the recipient for the user to fill in. The body
                // travels in the "sms_body" extra.
                smsIntent.data = Uri.parse("smsto:")
                val _msg = et.text.toString()
                smsIntent.putExtra("sms_body", _msg)
                startActivity(smsIntent)
            }
        }


    }

    /**
     * Requests RECORD_AUDIO at runtime. The recognizer is launched only inside onAccepted, so a
     * denied request starts nothing.
     */
    fun startListen(v: View) {
        val request = permissionsBuilder(
                Manifest.permission.RECORD_AUDIO
        ).build()
        // The callback is attached before send() so that it is already in place when the
        // permission answer arrives.
        request.onAccepted {
            ExtrasUtil.showInterstitial {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // Uses lang as it stands at launch time, so a later spinner or radio button change
                // affects only the next launch.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)

                try {
                    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE)
                } catch (a: Exception) {
                    Toast.makeText(this@MainActivity,
                            "Speech recognition not supported",
                            Toast.LENGTH_LONG)
                            .show()
                }

            }
        }
        request.send()

    }

    companion object {
        /**
         * startActivityForResult delivers a result only for request codes of zero or more.
         * onActivityResult compares against this same constant.
         */
        private const val VOICE_RECOGNITION_REQUEST_CODE = 555
    }

    // get the selected dropdown list value

    inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener {
        /**
         * Saves the position first, then maps it to a locale tag. For example, position 4 gives
         * "fr-FR". Any position above 10 falls to else and gets "ar-SA", the same as position 0.
         */
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int,
                                    id: Long) {
            editor.putInt("Pref_lang", pos)
            // commit writes synchronously and returns whether it succeeded. That result is ignored
            // here.
            editor.commit()
            when (pos) {
                0 -> lang = "ar-SA"
                1 -> lang = "en-US"
                2 -> lang = "en-GB"
                3 -> lang = "it-IT"
                4 -> lang = "fr-FR"
                5 -> lang = "es-ES"
                6 -> lang = "ja-JP"
                7 -> lang = "de-DE"
                8 -> lang = "ru-RU"
                9 -> lang = "hi-IN"
                10 -> lang = "id-ID"
                else -> lang = "ar-SA"
            }
        }

        /**
         * Falls back to "en-US" but leaves the saved position untouched, so the next start still
         * restores the last stored index.
         */
        override fun onNothingSelected(parent: AdapterView<*>) {
            lang = "en-US"
        }
    }

    /**
     * Receives callbacks from sr. The callbacks that are not empty either show a toast or update
     * views through the outer activity.
     */
    inner class MyRecognitionListener : RecognitionListener {

        override fun onBeginningOfSpeech() {
        }

        override fun onBufferReceived(buffer: ByteArray) {
            // Uses the application context, so the toast does not hold on to this activity.
            Toast.makeText(this@MainActivity.applicationContext, "Recived", Toast.LENGTH_SHORT).show()

        }

        override fun onEndOfSpeech() {
            Toast.makeText(this@MainActivity.applicationContext, "FIN", Toast.LENGTH_SHORT).show()
        }

        override fun onError(error: Int) {
            // The platform's numeric error code is shown as-is, appended to the prefix.
            Toast.makeText(this@MainActivity.applicationContext, "Error:" + error, Toast.LENGTH_SHORT).show()
        }

        override fun onEvent(eventType: Int, params: Bundle) {

        }

        override fun onPartialResults(partialResults: Bundle) {

        }

        override fun onReadyForSpeech(params: Bundle) {

        }

        /**
         * Copies the candidate strings into a list so that the dialog's click handler can index
         * the chosen entry.
         */
        override fun onResults(results: Bundle) {
            val extras = ArrayList<String>()
            // The non-null assertion throws if the bundle carries no RESULTS_RECOGNITION list.
            extras.addAll(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!!)

            val items = extras.toTypedArray()
            builder.setTitle("Choose one:")
            // The chosen candidate is appended with ". ", so repeated picks build up in the text
            // box instead of replacing it.
            builder.setItems(items) { dialog, item -> et.append(extras[item] + ". ") }
            builder.show()
        }

        override fun onRmsChanged(rmsdB: Float) {
            // Truncates the decibel value to an integer before assigning it as the bar's progress.
            pbar!!.progress = rmsdB.toInt()
        }
    }

}
