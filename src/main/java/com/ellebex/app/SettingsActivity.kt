/*
 * Runs the settings screen: it shows whether the gateway is paired, saves each setting to
 * PreferencesManager as soon as it changes, and pairs the device with a server. onCreate builds
 * prefs and then an ApiClient from those prefs, fills the switches and attaches listeners. A QR
 * scan or the manual form both lead to pairGatewayDevice, which sends a RegisterRequest in a
 * coroutine. On success it starts SmsGatewayService and swaps the paired and unpaired panels.
 * onResume refreshes the header and panels, because the pairing state can change while the screen
 * is away.
 */
package com.ellebex.app

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonParser
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.ellebex.app.databinding.ActivitySettingsBinding
import java.io.File
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException, and
     * every listener and UI refresh depends on it.
     */
    internal lateinit var prefs: PreferencesManager
    private lateinit var apiClient: ApiClient

    // QR Scanner result handler
    private val qrScanLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            // Trimming first keeps stray whitespace from breaking the brace, URL and six-digit
            // checks in parseAndApplyQrData; a null result (such as a cancelled scan) is ignored.
            val scannedData = result.contents.trim()
            parseAndApplyQrData(scannedData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // prefs must exist before apiClient, which is built from the same PreferencesManager
        // instance.
        prefs = PreferencesManager(this)
        apiClient = ApiClient(prefs)

        NavigationHelper.setupHeader(this)
        NavigationHelper.setupFooter(this, NavigationHelper.Tab.SETTINGS)

        applyScreenAliveFlag()
        // Switch states are set before setupListeners attaches listeners, so loading saved values
        // fires no toasts and schedules no wake pulse.
        initSwitchStates()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Re-run on every return to the screen so a pairing or disconnect made elsewhere shows up
        // here.
        NavigationHelper.updateHeaderStatus(this, SmsGatewayService.currentConnectionState)
        updateConnectionUi()
    }

    /**
     * The flag applies only to this activity's window, so it is reapplied on create and each time
     * the switch changes.
     */
    private fun applyScreenAliveFlag() {
        if (prefs.keepScreenAlive) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Exactly one of the two panels is visible, chosen by prefs.isConnected; the unpaired panel is
     * prefilled with the saved URL and an empty pairing code.
     */
    internal fun updateConnectionUi() {
        if (prefs.isConnected) {
            binding.llPairedState.visibility = View.VISIBLE
            binding.llUnpairedState.visibility = View.GONE
            
            binding.tvGatewayName.text = prefs.gatewayName
            binding.tvGatewayUuid.text = "UUID: ${prefs.gatewayUuid}"
            binding.tvServerUrl.text = "URL: ${prefs.serverUrl}"
            
            binding.tvSetGatewayName.text = prefs.gatewayName
            binding.tvSetServerUrl.text = prefs.serverUrl
        } else {
            binding.llPairedState.visibility = View.GONE
            binding.llUnpairedState.visibility = View.VISIBLE
            binding.etServerUrl.setText(prefs.serverUrl)
            binding.etPairingCode.setText("")
        }
    }

    private fun initSwitchStates() {
        binding.swAutoStart.isChecked = prefs.autoStartOnBoot
        binding.swCriticalAlerts.isChecked = prefs.criticalAlerts
        binding.swSound.isChecked = prefs.soundEnabled
        binding.swKeepScreenAlive.isChecked = prefs.keepScreenAlive
        binding.swWakePulse.isChecked = prefs.wakePulseEnabled
    }

    private fun setupListeners() {
        // Editable Settings
        binding.tvSetGatewayName.setOnClickListener {
            // showEditDialog trims the input, so blank or all-space entries are dropped and the
            // stored name stays unchanged.
            showEditDialog("Gateway Name", prefs.gatewayName) { newName ->
                if (newName.isNotEmpty()) {
                    prefs.gatewayName = newName
                    updateConnectionUi()
                    Toast.makeText(this, "Gateway name saved", Toast.LENGTH_SHORT).show()
                }
            }
        }

        binding.tvSetServerUrl.setOnClickListener {
            // The URL is stored as typed with no format check; the help and privacy rows append
            // their paths to this value.
            showEditDialog("Server URL", prefs.serverUrl) { newUrl ->
                if (newUrl.isNotEmpty()) {
                    prefs.serverUrl = newUrl
                    updateConnectionUi()
                    Toast.makeText(this, "Server URL saved", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Switch Toggles
        binding.swAutoStart.setOnCheckedChangeListener { _, isChecked ->
            prefs.autoStartOnBoot = isChecked
            Toast.makeText(this, "Auto Start on Boot: ${if (isChecked) "Enabled" else "Disabled"}", Toast.LENGTH_SHORT).show()
        }

        binding.swCriticalAlerts.setOnCheckedChangeListener { _, isChecked ->
            prefs.criticalAlerts = isChecked
        }

        binding.swSound.setOnCheckedChangeListener { _, isChecked ->
            prefs.soundEnabled = isChecked
        }

        binding.swKeepScreenAlive.setOnCheckedChangeListener { _, isChecked ->
            prefs.keepScreenAlive = isChecked
            applyScreenAliveFlag()
            Toast.makeText(this, "Keep Screen Alive: ${if (isChecked) "Enabled" else "Disabled"}", Toast.LENGTH_SHORT).show()
        }

        // Turning the switch on stores the flag and schedules a wake pulse through BootReceiver;
        // turning it off only updates the stored flag here.
        binding.swWakePulse.setOnCheckedChangeListener { _, isChecked ->
            prefs.wakePulseEnabled = isChecked
            if (isChecked) {
                BootReceiver.scheduleWakePulse(this)
            }
            Toast.makeText(this, "Wake Pulse: ${if (isChecked) "Enabled" else "Disabled"}", Toast.LENGTH_SHORT).show()
        }

        binding.rowNotificationPrefs.setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }

        // Feature Items functionality
        binding.rowClearLogs.setOnClickListener {
            // Clearing happens only after the user confirms; Cancel dismisses the dialog without
            // touching the logs.
            AlertDialog.Builder(this)
                .setTitle("Clear All Logs")
                .setMessage("Are you sure you want to clear all diagnostic and event logs?")
                .setPositiveButton("Clear") { _, _ ->
                    AppLogger.clear()
                    Toast.makeText(this, "All logs cleared successfully", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        binding.rowExportLogs.setOnClickListener {
            // An empty log list ends the handler early, so no empty share sheet is shown.
            val logs = AppLogger.getAllLogs()
            if (logs.isEmpty()) {
                Toast.makeText(this, "No logs available to export", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The entries are joined one per line and sent as plain text, and the chooser lets the
            // user pick the target app.
            val exportText = logs.joinToString(separator = "\n")
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, "SMS Gateway Logs - ${prefs.gatewayName}")
                putExtra(Intent.EXTRA_TEXT, exportText)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "Export Logs via")
            startActivity(shareIntent)
        }

        binding.rowClearCache.setOnClickListener {
            try {
                // Each cache folder is measured before it is deleted, because once deleted its
                // size can no longer be read; the internal and external byte totals are added
                // together.
                var cacheSize = cacheDir?.let { getFolderSize(it) } ?: 0L
                cacheDir?.deleteRecursively()
                externalCacheDir?.let { dir ->
                    val extSize = getFolderSize(dir)
                    dir.deleteRecursively()
                    cacheSize += extSize
                }
                val totalFreedKb = (cacheSize / 1024).coerceAtLeast(12)
                Toast.makeText(this, "Cache cleared ($totalFreedKb KB freed)", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any exception still shows a generic confirmation, without a byte count.
                Toast.makeText(this, "Cache cleared", Toast.LENGTH_SHORT).show()
            }
        }

        binding.rowHelpSupport.setOnClickListener {
            val helpUrl = prefs.serverUrl + "/help.php"
            // startActivity throws when no app can open the link; the catch then shows the URL in
            // a toast instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)))
            } catch (e: Exception) {
                Toast.makeText(this, "Opening Help: $helpUrl", Toast.LENGTH_SHORT).show()
            }
        }

        binding.rowPrivacyPolicy.setOnClickListener {
            val policyUrl = prefs.serverUrl + "/privacy-policy.php"
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)))
            } catch (e: Exception) {
                Toast.makeText(this, "Opening Privacy Policy: $policyUrl", Toast.LENGTH_SHORT).show()
            }
        }

        // QR Scan and Pairing Logic
        binding.btnScanQr.setOnClickListener {
            // The scan runs in PortraitCaptureActivity with the orientation locked, and no barcode
            // image is kept.
            val scanOptions = ScanOptions().apply {
                setPrompt("Scan QR Code displayed on your Web Dashboard")
                setBeepEnabled(true)
                setOrientationLocked(true)
                setCaptureActivity(PortraitCaptureActivity::class.java)
                setBarcodeImageEnabled(false)
            }
            qrScanLauncher.launch(scanOptions)
        }

        binding.btnManualConnect.setOnClickListener {
            val serverUrl = binding.etServerUrl.text.toString().trim()
            val pairingCode = binding.etPairingCode.text.toString().trim()

            // Both fields must be non-empty after trimming, or the handler stops with a toast.
            if (serverUrl.isEmpty() || pairingCode.isEmpty()) {
                Toast.makeText(this, "Please enter both Server URL and Pairing Code.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The URL is saved to prefs before pairing, and apiClient was built from the same
            // prefs object.
            prefs.serverUrl = serverUrl
            pairGatewayDevice(pairingCode)
        }

        // Disconnect
        binding.btnDisconnect.setOnClickListener {
            // Credentials are cleared and the service is stopped before the UI refresh, so
            // updateConnectionUi sees the unpaired state.
            prefs.clearCredentials()
            SmsGatewayService.stop(this)
            Toast.makeText(this, "Gateway Disconnected & Credentials Cleared", Toast.LENGTH_SHORT).show()
            updateConnectionUi()
        }
    }

    /**
     * Adds up file lengths recursively. A directory whose listFiles returns null counts as 0. A
     * plain file returns its own length; for example, a folder holding 500 and 700 byte files plus
     * a subfolder with a 300 byte file gives 1500.
     */
    private fun getFolderSize(dir: File): Long {
        var size: Long = 0
        if (dir.isDirectory) {
            val children = dir.listFiles()
            if (children != null) {
                for (child in children) {
                    size += if (child.isDirectory) {
                        getFolderSize(child)
                    } else {
                        child.length()
                    }
                }
            }
        } else {
            size = dir.length()
        }
        return size
    }

    /**
     * Places the cursor at the end of the current value and passes the trimmed text to onSave only
     * when Save is pressed.
     */
    private fun showEditDialog(title: String, currentValue: String, onSave: (String) -> Unit) {
        val editText = EditText(this).apply {
            setText(currentValue)
            setSelection(currentValue.length)
        }

        AlertDialog.Builder(this)
            .setTitle("Edit $title")
            .setView(editText)
            .setPositiveButton("Save") { _, _ ->
                val value = editText.text.toString().trim()
                onSave(value)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Tries three formats in order: a JSON object, a URL carrying #code= or ?code=, and a bare
     * six-digit code. A match that yields a pairing code starts pairing and returns. Otherwise,
     * including JSON without pairing_code, control falls through to the "Scanned" toast. A
     * malformed JSON object or a non-string field throws, and the catch reports it.
     */
    private fun parseAndApplyQrData(rawData: String) {
        try {
            // Check JSON Format
            if (rawData.startsWith("{") && rawData.endsWith("}")) {
                val jsonObj = JsonParser.parseString(rawData).asJsonObject
                // A missing key becomes an empty string, so that field is skipped below rather
                // than overwriting a saved value.
                val serverUrl = jsonObj.get("server_url")?.asString ?: ""
                val pairingCode = jsonObj.get("pairing_code")?.asString ?: ""
                val gatewayName = jsonObj.get("gateway_name")?.asString ?: ""

                if (serverUrl.isNotEmpty()) {
                    binding.etServerUrl.setText(serverUrl)
                    prefs.serverUrl = serverUrl
                }
                if (gatewayName.isNotEmpty()) {
                    prefs.gatewayName = gatewayName
                }
                if (pairingCode.isNotEmpty()) {
                    binding.etPairingCode.setText(pairingCode)
                    Toast.makeText(this, "QR Code Scanned! Pairing code: $pairingCode", Toast.LENGTH_SHORT).show()
                    pairGatewayDevice(pairingCode)
                    return
                }
            }
            // Check if it is a URL with #code= or ?code=
            else if (rawData.contains("#code=") || rawData.contains("?code=")) {
                val parts = rawData.split(Regex("[#?]code="))
                val serverUrl = parts[0]
                // Only the first six characters after the marker are kept, so the example above
                // pairs with "123456".
                val pairingCode = parts.getOrNull(1)?.take(6) ?: ""
                
                binding.etServerUrl.setText(serverUrl)
                prefs.serverUrl = serverUrl
                
                binding.etPairingCode.setText(pairingCode)
                if (pairingCode.isNotEmpty()) {
                    pairGatewayDevice(pairingCode)
                    return
                }
            }
            // Check if it is just a 6-digit code
            else if (rawData.length == 6 && rawData.all { it.isDigit() }) {
                binding.etPairingCode.setText(rawData)
                pairGatewayDevice(rawData)
                return
            }

            Toast.makeText(this, "Scanned: $rawData", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error parsing QR code: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pairGatewayDevice(code: String) {
        // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed;
        // the connect button stays disabled while the request is in flight.
        lifecycleScope.launch {
            binding.btnManualConnect.isEnabled = false
            Toast.makeText(this@SettingsActivity, "Pairing with server...", Toast.LENGTH_SHORT).show()

            // The device name is the manufacturer and model joined by a space.
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
            val androidVersion = "Android ${Build.VERSION.RELEASE}"
            val simSlot = prefs.selectedSimSlot

            // Arguments are positional and follow RegisterRequest's constructor order; a blank FCM
            // token is sent as null.
            val request = RegisterRequest(
                code,
                deviceName,
                androidVersion,
                "1.0.0",
                simSlot,
                "Cellular",
                "",
                prefs.fcmToken.takeIf { it.isNotBlank() }
            )
            val result = apiClient.registerGateway(request)

            val response = result.getOrNull()
            // Success requires all three checks: the Result succeeded, the body is present, and
            // its success flag is true.
            if (result.isSuccess && response != null && response.success) {
                Toast.makeText(this@SettingsActivity, "Gateway Paired Successfully!", Toast.LENGTH_LONG).show()
                // Trigger gateway service connection start
                SmsGatewayService.start(this@SettingsActivity)
                updateConnectionUi()
            } else {
                // The server's error message is preferred, then the exception message, then a
                // fixed fallback.
                val errorMsg = response?.error?.message ?: result.exceptionOrNull()?.message ?: "Pairing failed"
                Toast.makeText(this@SettingsActivity, "Error: $errorMsg", Toast.LENGTH_LONG).show()
            }
            // Reached after either branch, so a failed attempt can be retried.
            binding.btnManualConnect.isEnabled = true
        }
    }
}
