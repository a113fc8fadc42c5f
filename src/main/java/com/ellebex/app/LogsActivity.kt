/*
 * Shows the logger's entries as a filterable list of cards, under a header with the SIM slot, the
 * node status and the queue count. onResume refreshes the screen at once and posts a runnable on
 * the main looper. The runnable repeats the header and list refresh every 3000 ms until onPause
 * removes it. The filter chips, the clear button and the copy button all go through the shared
 * selectedFilter and AppLogger state, and each change triggers a full re-render. Each render
 * re-reads every entry, parses it into timestamp, tag and message, filters on the tag, and
 * rebuilds all child views of the container.
 */
package com.ellebex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ellebex.app.databinding.ActivityLogsBinding

class LogsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLogsBinding
    private lateinit var prefs: PreferencesManager
    /**
     * Bound to the main looper, so the refresh runnable can update views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Active selected filter
    private var selectedFilter = "ALL"

    /**
     * An entry without a leading bracketed timestamp gets an empty timestamp, and one without a
     * bracketed tag gets the tag "System"; raw always holds the unparsed entry.
     */
    data class LogItem(val timestamp: String, val tag: String, val message: String, val raw: String)

    /**
     * Re-posts itself after each run, so the refresh continues until onPause calls removeCallbacks
     * with this same instance.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            updateHeaderStats()
            renderLogs()
            handler.postDelayed(this, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogsBinding.inflate(layoutInflater)
        prefs = PreferencesManager(this)
        setContentView(binding.root)

        // Setup Subpage Header back button
        val backBtn = binding.root.findViewById<View>(R.id.subpageBackBtn)
        // Safe calls are used because findViewById returns null if the layout lacks the subpage
        // header views.
        backBtn?.setOnClickListener { finish() }
        val pageTitle = binding.root.findViewById<TextView>(R.id.subpageTitle)
        pageTitle?.text = "Live Event Stream"

        setupFilterChips()
        setupActions()
    }

    override fun onResume() {
        super.onResume()
        updateHeaderStats()
        renderLogs()
        // This post runs on the next loop pass and then every 3000 ms, on top of the direct
        // refresh above.
        handler.post(refreshRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh loop while the activity is not in the foreground; otherwise the
        // handler would keep re-rendering views of a paused activity.
        handler.removeCallbacks(refreshRunnable)
    }

    private fun updateHeaderStats() {
        val slot = prefs.selectedSimSlot
        binding.tvSimInfo.text = "SIM $slot"

        val isRunning = SmsGatewayService.isServiceRunning()

        // The node shows ONLINE only when the service is running and prefs reports a connection;
        // either one being false gives OFFLINE.
        if (isRunning && prefs.isConnected) {
            binding.tvNodeStatus.text = "ONLINE"
            binding.tvNodeStatus.setTextColor(ContextCompat.getColor(this, R.color.status_online))
        } else {
            binding.tvNodeStatus.text = "OFFLINE"
            binding.tvNodeStatus.setTextColor(ContextCompat.getColor(this, R.color.status_offline))
        }

        val queueCount = SmsGatewayService.getLastBufferCount()
        binding.tvQueueCount.text = "$queueCount Queued"
    }

    private fun setupFilterChips() {
        binding.chipAll.setOnClickListener { setFilter("ALL") }
        binding.chipInfo.setOnClickListener { setFilter("INFO") }
        binding.chipSuccess.setOnClickListener { setFilter("SUCCESS") }
        binding.chipWarning.setOnClickListener { setFilter("WARNING") }
        binding.chipError.setOnClickListener { setFilter("ERROR") }
    }

    private fun setFilter(filter: String) {
        selectedFilter = filter
        updateChipStyles()
        renderLogs()
    }

    /**
     * Only the chip whose name equals selectedFilter gets the active style. onCreate does not call
     * this, so the initial chip look comes from the layout until a chip is clicked.
     */
    private fun updateChipStyles() {
        val chips = listOf(
            binding.chipAll to "ALL",
            binding.chipInfo to "INFO",
            binding.chipSuccess to "SUCCESS",
            binding.chipWarning to "WARNING",
            binding.chipError to "ERROR"
        )
        for ((chip, filterName) in chips) {
            if (selectedFilter == filterName) {
                chip.setBackgroundResource(R.drawable.bg_chip_active)
                chip.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                chip.setBackgroundResource(R.drawable.bg_chip_inactive)
                chip.setTextColor(ContextCompat.getColor(this, R.color.text_body))
            }
        }
    }

    private fun setupActions() {
        binding.btnClearLogs.setOnClickListener {
            AppLogger.clear()
            // Re-renders straight away so the empty-state view appears without waiting up to 3000
            // ms for the next refresh.
            renderLogs()
            Toast.makeText(this, "Logs cleared", Toast.LENGTH_SHORT).show()
        }

        binding.btnCopyLogs.setOnClickListener {
            // Copies every entry, one per line, whatever filter is active.
            val logsText = AppLogger.getAllLogs().joinToString("\n")
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Gateway Logs", logsText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Logs copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Example: "[12:00:01] [Network] Connected" gives timestamp "12:00:01", tag "Network" and
     * message "Connected". "[12:00:01] hello" keeps tag "System" with message "hello". Text with
     * no leading "[" becomes the message as a whole.
     */
    private fun parseLogEntry(entry: String): LogItem {
        // parse entries of the form "[timestamp] [Tag] message"
        var timestamp = ""
        var tag = "System"
        var message = entry

        val firstBracket = entry.indexOf(']')
        // firstBracket > 1 requires at least one character between the brackets, so "[]x" fails
        // the check and stays entirely in message.
        if (entry.startsWith("[") && firstBracket > 1) {
            timestamp = entry.substring(1, firstBracket)
            val remainder = entry.substring(firstBracket + 1).trim()
            if (remainder.startsWith("[")) {
                val secondBracket = remainder.indexOf(']')
                // An empty tag such as "[t] [] x" keeps timestamp "t" and tag "System", but resets
                // message to the full entry.
                if (secondBracket > 1) {
                    tag = remainder.substring(1, secondBracket)
                    message = remainder.substring(secondBracket + 1).trim()
                } else {
                    message = entry
                }
            } else {
                message = remainder
            }
        }

        return LogItem(timestamp, tag, message, entry)
    }

    private fun renderLogs() {
        // The filters match tag substrings while ignoring case, so one tag can pass several
        // filters: "NetworkError" shows under both INFO and ERROR. The default tag "System" only
        // shows under ALL.
        val parsed = AppLogger.getAllLogs().map { parseLogEntry(it) }

        // Apply filter
        val filtered = when (selectedFilter) {
            "SUCCESS" -> parsed.filter { it.tag.contains("Success", true) || it.tag.contains("OK", true) }
            "INFO" -> parsed.filter { it.tag.contains("Info", true) || it.tag.contains("Service", true) || it.tag.contains("Network", true) }
            "ERROR" -> parsed.filter { it.tag.contains("Fail", true) || it.tag.contains("Error", true) || it.tag.contains("Exception", true) }
            "WARNING" -> parsed.filter { it.tag.contains("Warn", true) || it.tag.contains("Reconnecting", true) }
            else -> parsed
        }

        if (filtered.isEmpty()) {
            binding.layoutEmptyLogs.visibility = View.VISIBLE
            // Views are cleared in both branches because each render rebuilds the list from
            // scratch rather than updating existing cards.
            binding.logEntriesContainer.removeAllViews()
        } else {
            binding.layoutEmptyLogs.visibility = View.GONE
            binding.logEntriesContainer.removeAllViews()

            for (item in filtered) {
                val itemLayout = LinearLayout(this).apply {
                    // The margin and padding values are raw pixels, not dp, so card spacing varies
                    // with screen density.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { setMargins(0, 0, 0, 16) }
                    orientation = LinearLayout.VERTICAL
                    background = ContextCompat.getDrawable(context, R.drawable.bg_card_modern)
                    elevation = 2f
                    setPadding(24, 20, 24, 20)
                }

                // Top header row showing tag and timestamp
                val topRow = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    orientation = LinearLayout.HORIZONTAL
                }

                val tvTag = TextView(this).apply {
                    text = item.tag
                    textSize = 10f
                    setTextColor(ContextCompat.getColor(context, R.color.primary_blue))
                    setTypeface(null, android.graphics.Typeface.BOLD)
                }

                val tvTimestamp = TextView(this).apply {
                    // Zero width with weight 1 gives the timestamp all the row width left after
                    // the tag, and END gravity pushes its text to the far edge.
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    gravity = Gravity.END
                    text = item.timestamp
                    textSize = 10f
                    setTextColor(ContextCompat.getColor(context, R.color.text_dim))
                }

                topRow.addView(tvTag)
                topRow.addView(tvTimestamp)

                val tvMessage = TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { setMargins(0, 8, 0, 0) }
                    text = item.message
                    textSize = 12f
                    setTextColor(ContextCompat.getColor(context, R.color.text_body))
                }

                itemLayout.addView(topRow)
                itemLayout.addView(tvMessage)

                // Cards are added in the order getAllLogs returns the entries.
                binding.logEntriesContainer.addView(itemLayout)
            }
        }
    }
}
