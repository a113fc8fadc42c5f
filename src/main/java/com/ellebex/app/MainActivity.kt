/*
 * Shows the gateway's home screen and turns the user's switches and taps into stored settings and
 * service start or stop calls. On create it restores the saved state, attaches listeners, asks for
 * missing permissions and starts the service only when the gateway is both paired and enabled. On
 * every resume it takes the service's state listener and redraws everything from
 * PreferencesManager, device telemetry and SimUtils, so changes made on other screens show on
 * return. refreshUi is the single redraw path, and refreshSimCards also runs alone after a SIM
 * tap.
 */
package com.ellebex.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ellebex.app.databinding.ActivityMainBinding
import com.ellebex.app.helpers.HeartbeatHelper
import com.ellebex.app.utils.PowerManagementUtils
import com.ellebex.app.utils.SimUtils

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)

        NavigationHelper.setupHeader(this)
        NavigationHelper.setupFooter(this, NavigationHelper.Tab.HOME)

        // The keep-screen-on window flag is not kept across activity instances, so it is applied
        // again from the stored setting on each create.
        applyScreenAliveFlag()
        // Switch states are set before listeners are attached, so restoring them does not start
        // or stop the service.
        binding.switchService.isChecked = prefs.serviceEnabled
        binding.switchKeepScreenAlive.isChecked = prefs.keepScreenAlive
        setupListeners()

        requestMissingPermissions()
        // onCreate runs again whenever the activity is recreated, so start can be called more than
        // once for the same session.
        if (prefs.isConnected && prefs.serviceEnabled) {
            SmsGatewayService.start(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The service has one listener; taking it on every resume keeps this header live after
        // another screen registered its own.
        SmsGatewayService.setOnStateChangedListener { state ->
            runOnUiThread { NavigationHelper.updateHeaderStatus(this, state) }
        }
        NavigationHelper.updateHeaderStatus(this, SmsGatewayService.currentConnectionState)
        refreshUi()
    }

    private fun applyScreenAliveFlag() {
        if (prefs.keepScreenAlive) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun refreshUi() {
        binding.tvGatewayName.text = prefs.gatewayName
        binding.tvServerUrl.text = prefs.serverUrl
        // isConnected is set to true by ApiClient.registerGateway after a successful pairing
        // reply.
        binding.badgeGatewayStatus.setText(if (prefs.isConnected) R.string.paired else R.string.not_paired)
        binding.tvServiceStatusDesc.text = if (prefs.serviceEnabled) "Enabled" else getString(R.string.service_stopped)

        // Both timestamps are shown exactly as stored, with no formatting here.
        binding.tvLastHeartbeat.text = "Last heartbeat: ${prefs.lastHeartbeatTimestamp}"
        binding.tvLastSync.text = "Last sync: ${prefs.lastSyncTimestamp}"

        // "NONE" (no network) and battery -1 are values the phone did not give: the layout's
        // "unknown" wording stays.
        val telemetry = HeartbeatHelper.collectTelemetry(this)
        binding.tvNetworkType.text = telemetry.networkType?.takeIf { it != "NONE" }?.let { "Network: $it" }
            ?: getString(R.string.network_unknown)
        binding.tvBatteryCharging.text = if (telemetry.batteryLevel >= 0) {
            "Battery: ${telemetry.batteryLevel}% (${telemetry.chargingType})"
        } else {
            getString(R.string.battery_unknown)
        }

        val sent = prefs.messagesSentToday
        val failed = prefs.messagesFailedToday
        binding.tvMetricDelivered.text = sent.toString()
        binding.tvMetricFailed.text = failed.toString()
        // The total is derived, not stored: 7 sent and 2 failed shows 9.
        binding.tvMetricTotal.text = (sent + failed).toString()

        refreshSimCards()

        binding.cardBatteryWarning.visibility =
            if (PowerManagementUtils.isIgnoringBatteryOptimizations(this)) View.GONE else View.VISIBLE
    }

    /**
     * Card 1 shows the SIM in slot index 0, card 2 the one in index 1; the stored slot is 1-based,
     * as SmsSenderHelper reads it.
     */
    private fun refreshSimCards() {
        val sims = SimUtils.getAvailableSimCards(this)
        val cards = listOf(
            arrayOf(binding.tvSim1Operator, binding.tvSim1Number, binding.badgeSim1Primary),
            arrayOf(binding.tvSim2Operator, binding.tvSim2Number, binding.badgeSim2Primary)
        )
        cards.forEachIndexed { index, views ->
            val slot = index + 1
            // The match is on slotIndex, not list position. With one SIM in index 1, card 1 shows
            // the no-SIM text and card 2 shows that carrier.
            val sim = sims.find { it.slotIndex == index }
            views[0].text = sim?.carrierName ?: getString(R.string.no_sim)
            views[1].text = sim?.phoneNumber?.takeIf { it.isNotEmpty() } ?: getString(R.string.number_unknown)
            // Exactly one card at most shows the primary badge; selectedSimSlot 2 shows it on the
            // second card only.
            views[2].visibility = if (prefs.selectedSimSlot == slot) View.VISIBLE else View.GONE
        }
    }

    private fun setupListeners() {
        binding.switchService.setOnCheckedChangeListener { _, isChecked ->
            prefs.serviceEnabled = isChecked
            if (isChecked) SmsGatewayService.start(this) else SmsGatewayService.stop(this)
            refreshUi()
        }

        binding.switchKeepScreenAlive.setOnCheckedChangeListener { _, isChecked ->
            prefs.keepScreenAlive = isChecked
            applyScreenAliveFlag()
        }

        listOf(binding.cardSim1, binding.cardSim2).forEachIndexed { index, card ->
            card.setOnClickListener {
                // The tap stores a 1-based slot, so the first card saves 1. Only the SIM cards are
                // redrawn, not the whole screen.
                prefs.selectedSimSlot = index + 1
                refreshSimCards()
            }
        }

        binding.btnFixBatterySettings.setOnClickListener {
            // The helper only builds the Intent; launching it here opens the system
            // battery-optimization screen.
            startActivity(PowerManagementUtils.requestIgnoreBatteryOptimizations(this))
        }
        binding.btnPairGateway.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        binding.btnViewLogs.setOnClickListener {
            startActivity(Intent(this, LogsActivity::class.java))
        }
    }

    private fun requestMissingPermissions() {
        val wanted = mutableListOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The notification permission exists only from Android 13, so it is asked for only
            // there.
            wanted.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        val missing = wanted.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            // Only ungranted permissions are requested, so when all are granted no dialog appears.
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), 100)
        }
    }
}
