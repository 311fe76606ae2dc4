/*
 * Runs a console screen that opens a setup dialog over the view and sends commands and shared
 * scripts to the view model's adb object. It also fills a banner ad slot. onCreateView inflates
 * the binding that later methods read through binding!!, and onDestroyView clears it, so those
 * methods only work while the view exists. On API 30 and up the dialog keeps all its steps and is
 * driven by a server-state observer plus a background loop. Below that some steps are hidden, and
 * two shared BooleanRef cells link the connect button, the observer and the loop.
 */
package app.soldaria.connect.views

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.soldaria.connect.MyApplication
import app.soldaria.connect.R
import app.soldaria.connect.services.FloatingParingWindow
import viewmodel.AdbViewModel
import listeners.AdViewObserver
import listeners.DialogClickListener
import listeners.EnterKeyListener
import listeners.FirstFragmentClickListener
import listeners.InterstitialLoadCallback
import listeners.LoadingDialogLoop
import listeners.LoadingStateObserver
import listeners.PairingClickListener
import listeners.RetryClickListener
import listeners.ServerStateObserver
import listeners.ServerStatusLoop
import listeners.StartFloatingWindowListener
import databinding.FirstFragmentBinding
import helpers.AdsManager
import utils.LogUtils
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref

@Suppress("DEPRECATION")
class FirstFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), so the same instance survives configuration changes
     * and is shared by every view created for it.
     */
    val viewModel: AdbViewModel by viewModels()
    /**
     * Null before onCreateView and after onDestroyView; each binding!! access assumes it runs
     * inside that window.
     */
    var binding: FirstFragmentBinding? = null
    var preferences: SharedPreferences? = null
    /**
     * Registered in onViewCreated; its result callback is empty, so coming back from settings
     * triggers nothing here.
     */
    var settingsLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned only in the API 30+ branch from the auto_connect preference, defaulting to false
     * when the key is absent.
     */
    var autoConnect: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FirstFragmentBinding.inflate(inflater, container, false)
        return binding!!.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onDestroyView runs while the fragment is still attached, so requireContext does not
        // throw here.
        val context = requireContext()
        // The service is stopped only when its isRunning flag reports it active.
        if(FloatingParingWindow.isRunning){
            context.stopService(Intent(context, FloatingParingWindow::class.java))
        }

        // Dropping the binding after the cleanup lets the destroyed view hierarchy be collected.
        binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.e("First Fragment onViewCreated")
            // The mediation provider is set before initializeSdk; the empty completion block means
            // nothing waits on initialization, and both run again on every new view.
            AppLovinSdk.getInstance(requireContext()).setMediationProvider("max")
            AppLovinSdk.initializeSdk(requireContext()) {
            }

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Registration has to happen before the fragment reaches STARTED, which onViewCreated
        // satisfies.
        settingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {}
        binding!!.btnRun.setOnClickListener(FirstFragmentClickListener(this, 0))
        binding!!.command.setOnKeyListener(EnterKeyListener(this))


        // VERSION_CODES.R is API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            autoConnect = preferences!!.getBoolean(getString(R.string.auto_connect), false)
            // setCancelable(false) stops back presses and outside touches from dismissing the
            // dialog.
            val dialog = MaterialAlertDialogBuilder(requireContext()).setCancelable(false)
                .setView(R.layout.connection_info).create()
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The dialog's layout is inflated by show(), so the findViewById lookups below must
            // come after it.
            dialog.show()
            // Lookups return null for ids missing from connection_info; these stay nullable, while
            // the views below are forced with !!.
            val tvenableFloatingwindow = dialog.findViewById<TextView>(R.id.tv_enable_floatingwindow)
            val tvenableUsbDebugging = dialog.findViewById<TextView>(R.id.tv_enable_usb_debugging)
            val tvEnableWirelessDebugging = dialog.findViewById<TextView>(R.id.tv_enable_wireless_debugging)
            val tvAllowscreenoverlay = dialog.findViewById<TextView>(R.id.tv_allow_screen_overlays_settings)
            val stepfloatingWindow = dialog.findViewById<ImageView>(R.id.step_floatingwindow)
            val stepusbdebugging = dialog.findViewById<ImageView>(R.id.step_usb_debugging)
            val stepWirelessDebugging = dialog.findViewById<ImageView>(R.id.step_wireless_debugging)
            val connect_Btn = dialog.findViewById<Button>(R.id.btn_connect)

            tvenableFloatingwindow?.setOnClickListener(FirstFragmentClickListener(this, 1))
            tvenableUsbDebugging?.setOnClickListener(StartFloatingWindowListener(this, 0))
            tvEnableWirelessDebugging?.setOnClickListener(RetryClickListener(this, 0))
            tvAllowscreenoverlay?.setOnClickListener(DialogClickListener(this, 1))
            connect_Btn?.setOnClickListener(StartFloatingWindowListener(this, 1))

            // The !! makes a missing loading view fail right here during setup rather than later.
            val tv_loading_info = dialog.findViewById<TextView>(R.id.tv_loading_info)!!
            val ll_loading = dialog.findViewById<LinearLayout>(R.id.ll_loading)!!
            val ll_paring_info = dialog.findViewById<LinearLayout>(R.id.ll_paring_info)!!
            val iv_loading = dialog.findViewById<ImageView>(R.id.iv_loading)!!

            // Glide is bound to the fragment's lifecycle, so the loader animation request stops
            // along with the fragment.
            Glide.with(this).load(R.drawable.loader).into(iv_loading)
            dialog.findViewById<TextView>(R.id.tv_force_stop)!!.setOnClickListener(PairingClickListener(this, 1))

            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // while the dialog views it gets stay referenced until then.
            viewModel.adb.serverState.observe(viewLifecycleOwner, ServerStateObserver(this, ll_loading, ll_paring_info, dialog, tv_loading_info))
            // The loop runs on the IO dispatcher in the fragment's lifecycleScope, which cancels
            // it when the fragment is destroyed. It gets the coroutine scope as well as the
            // fragment, and the !! casts throw inside the coroutine if a view is missing.
            lifecycleScope.launch(Dispatchers.IO) { LoadingDialogLoop(this, this@FirstFragment, stepfloatingWindow!!, stepusbdebugging!!, stepWirelessDebugging!!, tvenableFloatingwindow!!, tvenableUsbDebugging!!, tvEnableWirelessDebugging!!, connect_Btn!!, dialog).run() }

        }else{
            // Both cells start false and are shared by reference among the button listener, the
            // observer and the loop below.
            val connectClicked = Ref.BooleanRef()
            val connected = Ref.BooleanRef()
            val dialog = MaterialAlertDialogBuilder(requireContext()).setCancelable(false)
                .setView(R.layout.connection_info).create()
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()
            // These three views are hidden only in this branch, leaving the USB and wireless steps
            // and the connect button.
            dialog.findViewById<LinearLayout>(R.id.ll_step_floatingwindow)?.visibility = View.GONE
            dialog.findViewById<LinearLayout>(R.id.step_allow_screen_overlays_settings)?.visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tv_force_stop)?.visibility = View.GONE

            val connect_Btn = dialog.findViewById<Button>(R.id.btn_connect)

            // Here the listener gets the connectClicked cell, whereas the API 30+ branch hands
            // DialogClickListener the fragment.
            connect_Btn?.setOnClickListener(DialogClickListener(connectClicked, 0))
            val tvenableUsbDebugging = dialog.findViewById<TextView>(R.id.tv_enable_usb_debugging)
            val tvEnableWirelessDebugging = dialog.findViewById<TextView>(R.id.tv_enable_wireless_debugging)
            val stepusbdebugging = dialog.findViewById<ImageView>(R.id.step_usb_debugging)
            val stepWirelessDebugging = dialog.findViewById<ImageView>(R.id.step_wireless_debugging)

            tvenableUsbDebugging?.setOnClickListener(StartFloatingWindowListener(this, 0))
            tvEnableWirelessDebugging?.setOnClickListener(PairingClickListener(this, 0))

            val tv_loading_info = dialog.findViewById<TextView>(R.id.tv_loading_info)!!
            val ll_loading = dialog.findViewById<LinearLayout>(R.id.ll_loading)!!
            val ll_paring_info = dialog.findViewById<LinearLayout>(R.id.ll_paring_info)!!
            val iv_loading = dialog.findViewById<ImageView>(R.id.iv_loading)!!

            Glide.with(this).load(R.drawable.loader).into(iv_loading)

            // Unlike the API 30+ branch, this observer also gets both shared cells, so it sees
            // what the connect button and the loop write.
            viewModel.adb.serverState.observe(viewLifecycleOwner, LoadingStateObserver(this, connected, dialog, connectClicked, ll_loading, ll_paring_info, tv_loading_info))

            // Gets the same two cells as the observer above, and runs on IO under lifecycleScope
            // like the API 30+ loop.
            lifecycleScope.launch(Dispatchers.IO) { ServerStatusLoop(this, this@FirstFragment, connected, connectClicked, stepusbdebugging!!, stepWirelessDebugging!!, tvenableUsbDebugging!!, tvEnableWirelessDebugging!!, dialog, connect_Btn!!).run() }
        }
            // The view is the owner here, so this observer goes with the view it writes to.
            viewModel.outputData.observe(viewLifecycleOwner, AdViewObserver(this))
    }

    /**
     * The childCount check makes repeat calls no-ops once a banner is in the container, so the
     * interstitial load also starts just once per view. Any exception is logged and swallowed.
     */
    fun loadBannerAd() {
        try {
            val adViewContainer = binding!!.adViewContainer
            // Create the adview manually.

            if (adViewContainer.childCount == 0) {
                val interstitialAdId = getString(R.string.server_Connected_interstitialAd)
                val interstitialLoadCallback = InterstitialLoadCallback()
                AdsManager.loadInterstitial(
                    activity,
                    interstitialAdId,
                    interstitialLoadCallback
                )
                // The banner is built in code and uses the host activity, which getActivity may
                // return as null.
                val adView = MaxAdView(
                     getString(R.string.max_top_bannerAd),
                     getActivity()
                )
                // Width fills the container and height comes from the banner_height dimension in
                // pixels.
                val heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height)
                adView.setLayoutParams(
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        heightPx
                    )
                )
                adViewContainer.addView(adView)
                // loadAd is called after the view has been added to the container.
                adView.loadAd()
          // Load the ad into the adview.
            }
        } catch (exception: Exception) {
            Log.e(MyApplication.instance.getString(R.string.log_tag), "Failed to create adview", exception)
        }
    }
    /**
     * Reads the host activity's intent: for text/x-sh it reads the whole stream behind
     * EXTRA_STREAM, for text/plain it takes EXTRA_TEXT, and any other type leaves script null.
     * intent!! throws when the fragment has no activity or intent.
     */
    fun executeScriptFromIntent() {
        val intent = activity?.intent
        val context = viewModel.getApplication<Application>().applicationContext
        var script: String? = null
        when  (intent!!.type) {
            "text/x-sh" -> {
                val uri =
                    Uri.parse(intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM).toString())
                // If the resolver returns no stream, script stays null; use closes both the stream
                // and the reader.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    script = inputStream.bufferedReader().use { reader -> reader.readText() }
                }

            }
            "text/plain" -> {
                script = intent.getStringExtra(Intent.EXTRA_TEXT)
            }
        }
        // Null or empty scripts open no dialog.
        if (!script.isNullOrEmpty()) {
            // A non-null local val gives the click lambda a fixed value to capture.
            val scriptToRun = script!!
            // Remove the extra data so only a single script execution is run.
            intent.setType("")
            // Show the received script and run it only once the user accepts it.
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(scriptToRun)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    binding?.let {
                        // binding?.let skips the snackbar if the view is gone by the time OK is
                        // pressed.
                        Snackbar.make(it.output, getString(R.string.intent_shell_execution_message), Snackbar.LENGTH_SHORT).setAction(getString(R.string.dismiss)) {}.show()
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The whole script goes to adb.execute in one call, off the main thread.
                        viewModel.adb.execute(scriptToRun)
                    }
                }
                .show()
        }
    }
     /**
      * An empty string is ignored; anything else goes to adb.executeCommand with true as the
      * second argument, on the IO dispatcher.
      */
     fun sendCommand(command: String) {
        if (command.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.adb.executeCommand(command, true)
            }
        }
    }
    fun showKeyboard() {
        // Focus is requested first so the soft keyboard has a target field to attach to.
        binding!!.command.let {
            it.requestFocus()
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(it, InputMethodManager.SHOW_FORCED)
        }
    }
    /**
     * Sends the user to developer options through settingsLauncher; nothing launches while the
     * launcher is still null.
     */
    fun openDevelopmentSettings() {
        val options = ActivityOptionsCompat.makeBasic()
        val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
            // NEW_TASK together with CLEAR_TASK opens settings in a fresh task, clearing any that
            // task held before.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        settingsLauncher?.launch(intent, options)
    }
}
