/*
 * Application object for the whole process that keeps bitmaps passed between screens and sets up
 * the app's services on launch. The constructor stores the object in sInstance, so the companion
 * accessors work from then on. onCreate then starts Koin with the modules from getModules,
 * initializes Mobile Ads with a test-device configuration and muted audio, creates the ad managers
 * and prepares MediaUtils. The companion also builds the hidden temp and thumbnail folder paths
 * under the app's external Pictures folder.
 */
package com.obvador.familyphoto

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.StrictMode
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.obvador.familyphoto.di.getModules
import com.obvador.familyphoto.utils.ads.AdManager
import com.obvador.familyphoto.utils.ads.AppOpenManager
import com.obvador.familyphoto.utils.MediaUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : MultiDexApplication() {
    /** The finished picture that the share, cutout, photo-mix and mirror screens hand on. */
    var bitmap: Bitmap? = null
    /**
     * Before and after pictures of an edit; only the chaining setters below write them.
     */
    var oldBitmap: Bitmap? = null
        private set
    var newBitmap: Bitmap? = null
        private set

    /**
     * Returns this so the two setters chain, as in setOldBitmap(a).setNewBitmap(b).
     */
    fun setOldBitmap(bitmapOld: Bitmap): MainApplication {
        oldBitmap = bitmapOld
        return this
    }

    fun setNewBitmap(bitmapNew: Bitmap): MainApplication {
        newBitmap = bitmapNew
        return this
    }

    /**
     * Runs during construction, before onCreate; since sInstance is lateinit, reading it before
     * this point throws.
     */
    init {
        sInstance = this
    }

    /**
     * Devices listed here get test ads once onCreate passes the list to the request configuration.
     */
    private val testDeviceIds: ArrayList<String> = TestDeviceList()

    private class TestDeviceList internal constructor() : java.util.ArrayList<String>() {
        init {
            add("78FCB645A1F3707114DBEF0CE58F870B")
            add("E9A77B1791EFCAFD0B532FA4BF8691F5")
            add("0DB0425AC1C83AF103097A2F5EAB0AC4")
            add("BDEB6B6C4405B68097E4E6284EC6A080")
            add("D77C042A918F9EBD358550415C726645")
            add("2F79A6D2A20EAF5F5261E7ABA39F0F50")
            add("E10D19E880BCFAE9E1B6001C0FCDEFF4")
            add("6C558F485CC33E45FF4EE26072351298")
            add("6992A1AFB2964C697E7129B8C4937905")
            add("DB89596070ACC64BC1E2E3BBB585DFB3")
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Thêm cấu hình koin vào đây
        startKoin {
            androidContext(this@MainApplication)
            modules(getModules())
        }

        MobileAds.initialize(this,
            OnInitializationCompleteListener { onInitializationComplete(it) })

        val requestConfigBuilder = RequestConfiguration.Builder()
        requestConfigBuilder.setTestDeviceIds(testDeviceIds)
        MobileAds.setRequestConfiguration(requestConfigBuilder.build())
        MobileAds.setAppMuted(true)

        val adManager = AdManager.getInstance()
        adManager.init(this)
        AppOpenManager(this)

        // show vector
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // An empty builder sets a VM policy with no checks, replacing any policy already in force.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        MediaUtils.prepare(this)
        MultiDex.install(this)
    }

    private fun onInitializationComplete(status: InitializationStatus?) {

    }

    companion object {
        lateinit var sInstance: MainApplication

        /** The same single instance, under the names that the screens use. */
        val instance: MainApplication get() = sInstance
        val application: MainApplication get() = sInstance

        /**
         * Only builds the string, for example <external Pictures>/.FRAMEPHOTO/.TEMP; the folder is
         * not created here.
         */
        fun getTempDir(context: Context): String {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .toString() + "/.FRAMEPHOTO/.TEMP"
        }

        fun getThumbDir(context: Context): String {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .toString() + "/.FRAMEPHOTO/.THUMB"
        }
    }
}
