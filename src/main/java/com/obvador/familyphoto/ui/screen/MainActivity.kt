/*
 * Hosts the home fragment and runs the path out of the app: a back press, or an event from the
 * view model, opens either a rating dialog or an exit confirmation dialog carrying a native ad,
 * and each finishing choice calls finishAffinity. A private SharedPreferences store opened in
 * initViews records the rating stage under RATING_NUMBER and the time of a deferred prompt under
 * TIME_RATE_FIRST. rateApp and the click handlers write to that store, so they rely on initViews
 * having run first.
 */
package com.obvador.familyphoto.ui.screen

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvador.familyphoto.BuildConfig
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.databinding.ActivityMainBinding
import com.obvador.familyphoto.ui.screen.autoscroll.HomeFragment
import com.obvador.familyphoto.utils.ads.AdHelper
import com.obvador.familyphoto.utils.md5
import com.obvador.familyphoto.utils.rating.ShareHelper
import java.util.Calendar

class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {
  /**
   * Resolves MainViewModel through Koin on first access, with no qualifier or parameters;
   * getViewModel casts the result back.
   */
  private val viewModelLazy: Lazy<ViewModel> = lazy(MainActivityViewModelInitializer(this, null, null))

  companion object {
    val EXTRA_SHOW_MAIN = "SHOW_MAIN"
  }

  private val layoutId: Int = R.layout.activity_main

  private var ratingDialog: AlertDialog? = null

  private lateinit var prefs: SharedPreferences

  private var nativeAdView: UnifiedNativeAdView? = null

  private var exitDialog: android.app.AlertDialog? = null

  /**
   * Writes 5 to RATING_NUMBER, opens this package's store page, and then closes every activity in
   * the task. The market: URI is tried only if the first attempt throws. A null context does
   * nothing at all, not even closing.
   */
  private fun rateApp(context: Context?) {
    if (context != null) {
      prefs.edit()?.apply {
        putInt("RATING_NUMBER", 5)
        apply()
      }

      try {
        val intent =
            Intent(
                Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        // When nothing resolves the link, the start is skipped without error and the app still
        // closes below.
        if (intent.resolveActivity(context.packageManager) != null) {
          context.startActivity(intent)
        }
      } catch (e: Exception) {
        e.printStackTrace()
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of this back stack; MULTIPLE_TASK with NEW_DOCUMENT opens
        // it as a separate document task.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
          if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
          }
        } catch (ignored: ActivityNotFoundException) {
        }
      }
      finishAffinity()
    }
  }

  /**
   * Builds a new rating dialog on every call and replaces the previous reference. Once the window
   * exists it cannot be cancelled, so only its three buttons close it.
   */
  @SuppressLint("InflateParams")
  private fun showRateDialog() {
    val builder = AlertDialog.Builder(this)
    val inflater = LayoutInflater.from(this)
    val view = inflater.inflate(R.layout.include_rate_start_two, null, false)
    val tvRate = view.findViewById<AppCompatTextView>(R.id.btn_evaluate)
    val tvLater = view.findViewById<AppCompatTextView>(R.id.btn_later)
    val tvNever = view.findViewById<AppCompatTextView>(R.id.btn_never)
    tvRate.setOnClickListener { v -> onEvaluateClicked(v) }
    tvLater.setOnClickListener { v -> onLaterClicked(v) }
    tvNever.setOnClickListener { v -> onNeverClicked(v) }

    builder.setView(view)
    ratingDialog = builder.create()
    if (!(ratingDialog?.window == null)) {
      ratingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
      ratingDialog?.setCancelable(false)
      ratingDialog?.setCanceledOnTouchOutside(false)
    }
    ratingDialog?.show()
  }

  private fun onEvaluateClicked(view: View?) {
    ratingDialog?.dismiss()
    prefs.edit()?.apply {
      putInt("RATING_NUMBER", 5)
      apply()
    }
    rateApp(this)
  }

  /**
   * Stores the current time as when the prompt was put off, leaving RATING_NUMBER untouched, and
   * then quits.
   */
  private fun onLaterClicked(view: View?) {
    prefs.edit().apply {
      putLong("TIME_RATE_FIRST", Calendar.getInstance().timeInMillis)
      apply()
    }
    ratingDialog?.dismiss()
    finishAffinity()
  }

  /**
   * Writes the same value 5 that rating writes, but opens no store page.
   */
  private fun onNeverClicked(view: View?) {
    prefs.edit().apply {
      putInt("RATING_NUMBER", 5)
      apply()
    }
    ratingDialog?.dismiss()
    finishAffinity()
  }

  /**
   * Creates the exit dialog without showing it and starts loading a native ad into its fr_ads
   * frame. The loaded ad view is kept only so onDestroy can destroy it. Callers show the dialog
   * themselves and build it only when it is null, so the ad loads once.
   */
  @SuppressLint("InflateParams")
  private fun showExitDialog() {
    val builder = android.app.AlertDialog.Builder(this)
    val inflater = LayoutInflater.from(this)
    val dialogView = inflater.inflate(R.layout.dialog_warning_close_app, null, false)

    AdHelper.loadNativeAd(this, dialogView.findViewById<FrameLayout>(R.id.fr_ads), object : AdHelper.NativeAdCallback {
      override fun onAdLoaded(adView: UnifiedNativeAdView) {
        nativeAdView = adView
      }

      override fun onAdFailed() {
      }
    })

    val tvNo = dialogView.findViewById<TextView>(R.id.tv_no)
    val tvYes = dialogView.findViewById<TextView>(R.id.tv_yes)

    builder.setView(dialogView)
    exitDialog = builder.create()

    tvNo.setOnClickListener { v -> onExitCancelClicked(v) }
    tvYes.setOnClickListener { v -> onExitConfirmClicked(v) }
  }

  private fun onExitCancelClicked(view: View?) {
    exitDialog?.dismiss()
  }

  private fun onExitConfirmClicked(view: View?) {
    exitDialog?.dismiss()
    finishAffinity()
  }

  /**
   * ShareRatingPrompt opens the rating dialog; every other event, including the other share
   * events, opens the exit dialog and creates it first if needed.
   */
  private fun handleEvent(event: MainEvent) {
    when (event) {
      is ShareRatingPrompt -> {
        showRateDialog()
      }
      else -> {
        if (exitDialog == null) {
          showExitDialog()
        }
        exitDialog?.show()
      }
    }
  }

  override fun getLayoutId(): Int = layoutId

  override fun initData() {
    getViewModel().getEvent().observe(this) { event ->
      handleEvent(event)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    androidId.md5()
  }

  override fun initViews() {
    // A copy launched on top of an existing task closes at once, before prefs is initialised and
    // before any dialog is built.
    if (!isTaskRoot()) {
      finish()
      return
    }
    // The preferences file is named after the application id.
    val defaultPrefsName = BuildConfig.APPLICATION_ID
    prefs = getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE)

    window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_splash))

    intent.getBooleanExtra(EXTRA_SHOW_MAIN, false)

    val fragment = HomeFragment.newInstance()
    // onBackPressed below never calls super, so back never pops this entry.
    supportFragmentManager
      .beginTransaction()
      .replace(R.id.container, fragment, fragment.tag)
      .addToBackStack(null)
      .commit()

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

    // Builds the exit dialog up front so its ad can load before the first back press.
    showExitDialog()

  }

  /**
   * A rating number of 5 sends back straight to the exit dialog. Otherwise shouldShowRating
   * chooses between the two dialogs. For example, number 3 with shouldShowRating true shows only
   * the rating dialog and returns before the exit dialog.
   */
  override fun onBackPressed() {
    if (ShareHelper.getRatingNumber() == 5) {
      if (exitDialog == null) {
        showExitDialog()
      }
    } else {
      if (ShareHelper.shouldShowRating(this)) {
        showRateDialog()
        return
      } else {
        if (exitDialog == null) {
          showExitDialog()
        }
      }
    }
    exitDialog?.show()
  }

  override fun onDestroy() {
    // Dismisses a showing dialog before the activity goes, so its window is not leaked.
    if (exitDialog != null && exitDialog?.isShowing == true) {
      exitDialog?.dismiss()
    }
    // Releases the ad view kept from the exit dialog's ad callback.
    nativeAdView?.destroy()
    super.onDestroy()
  }

  override fun getViewModel(): MainViewModel {
    return viewModelLazy.value as MainViewModel
  }
}
