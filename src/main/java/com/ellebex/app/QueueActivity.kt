/*
 * Shows the SMS queue screen: daily sent and failed counts from preferences, plus log entries from
 * AppLogger drawn as cards and narrowed by a status filter chosen with chips. While the activity
 * is resumed, a main-looper Handler reruns updateQueueData every 3 seconds, and onPause cancels
 * it. Each refresh parses raw log strings into LogItem, keeps entries whose tag mentions SMS or
 * Queue, applies the selected filter by case-insensitive substring match, and rebuilds every card
 * from scratch. Tapping a chip sets selectedFilter, restyles the chips and refreshes at once.
 */
package com.ellebex.app

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ellebex.app.databinding.ActivityQueueBinding

class QueueActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQueueBinding
    private lateinit var prefs: PreferencesManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Compared against the exact strings used by the chips; any other value reaches the else
     * branch in updateQueueData and shows every SMS or Queue entry.
     */
    private var selectedFilter = "ALL" // ALL, SENT, PENDING, FAILED

    /**
     * Posts itself again after each run, so one post starts a loop that lasts until
     * removeCallbacks drops the pending post.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            updateQueueData()
            handler.postDelayed(this, 3000) // Poll every 3 seconds
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQueueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)

        NavigationHelper.setupHeader(this)
        NavigationHelper.setupFooter(this, NavigationHelper.Tab.QUEUE)

        // Load asset illustrations (hero processing and empty queue)
        loadAssetIllustrations()

        // Setup selection filters
        setupFilterChips()

        // The callback goes through runOnUiThread so the header views are touched on the main
        // thread whichever thread reports the state.
        SmsGatewayService.setOnStateChangedListener { state ->
            runOnUiThread {
                NavigationHelper.updateHeaderStatus(this, state)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateQueueData()
        // Clearing pending posts first keeps a single polling chain even if onResume runs again
        // before onPause has removed the old one.
        handler.removeCallbacks(refreshRunnable)
        handler.post(refreshRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Without this the loop would keep reading preferences and rebuilding views while the
        // screen is hidden.
        handler.removeCallbacks(refreshRunnable)
    }

    private fun loadAssetIllustrations() {
        // Load illustrations from assets
        loadAssetImage(binding.ivQueueHero, "queue_processing.png")
        loadAssetImage(binding.ivEmptyQueue, "empty_queue.png")
    }

    /**
     * A null view returns at once, and any failure to open or decode leaves the drawable set in
     * the layout.
     */
    private fun loadAssetImage(imageView: ImageView?, filename: String) {
        imageView ?: return
        try {
            // Fall back to a .jpg variant when the .png asset is missing
            val inputStream = try { assets.open("images/$filename") } catch (e: Exception) { null }
                ?: if (filename.endsWith(".png")) {
                    // Only the first missing .png gets this retry, so "queue_processing.png" is
                    // tried again as "images/queue_processing.jpg"; replace swaps every ".png" in
                    // the name.
                    try { assets.open("images/${filename.replace(".png", ".jpg")}") } catch (e: Exception) { null }
                } else null
            
            inputStream?.use { stream ->
                val bitmap = BitmapFactory.decodeStream(stream)
                // decodeStream returns null for data it cannot decode, and the view then stays as
                // it was.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        } catch (e: Exception) {
            // Fallback: icon remains as configured in layout
        }
    }

    private fun setupFilterChips() {
        binding.chipAll.setOnClickListener { setFilter("ALL") }
        binding.chipPending.setOnClickListener { setFilter("PENDING") }
        binding.chipSent.setOnClickListener { setFilter("SENT") }
        binding.chipFailed.setOnClickListener { setFilter("FAILED") }
    }

    /**
     * Restyles the chips before reloading so the highlight matches the list being built.
     */
    private fun setFilter(filter: String) {
        selectedFilter = filter
        updateChipStyles()
        updateQueueData()
    }

    private fun updateChipStyles() {
        // Each chip is paired with the same string setFilter stores, so exactly one chip is active
        // for a known filter.
        val chips = listOf(
            binding.chipAll to "ALL",
            binding.chipPending to "PENDING",
            binding.chipSent to "SENT",
            binding.chipFailed to "FAILED"
        )

        for ((chip, filter) in chips) {
            val isSelected = selectedFilter == filter
            chip.setBackgroundResource(
                if (isSelected) R.drawable.bg_chip_active else R.drawable.bg_chip_inactive
            )
            chip.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isSelected) R.color.white else R.color.text_body
                )
            )
        }
    }

    data class LogItem(
        val timestamp: String,
        val tag: String,
        val message: String,
        val raw: String
    )

    // Parses entries of the form "[timestamp] [tag] message"; the tag part is optional
    private fun parseLogEntry(entry: String): LogItem {
        /**
         * For "[12:00] [SMS] delivered" the result is timestamp "12:00", tag "SMS" and message
         * "delivered"; "firstClose > 1" demands at least one character inside the first brackets,
         * so "[]x" takes the last branch.
         */
        val firstClose = entry.indexOf(']')
        return if (entry.startsWith("[") && firstClose > 1) {
            val timestamp = entry.substring(1, firstClose)
            val remaining = entry.substring(firstClose + 1).trim()
            
            if (remaining.startsWith("[")) {
                val secondClose = remaining.indexOf(']')
                if (secondClose > 1) {
                    val tag = remaining.substring(1, secondClose)
                    val message = remaining.substring(secondClose + 1).trim()
                    LogItem(timestamp, tag, message, entry)
                } else {
                    // An empty or unclosed second bracket (indexOf gives -1) keeps the whole
                    // entry, timestamp included, as the message.
                    LogItem(timestamp, "Queue", entry, entry)
                }
            } else {
                LogItem(timestamp, "Queue", remaining, entry)
            }
        } else {
            // Entries without a leading bracket get an empty timestamp and the tag "Queue", so the
            // SMS/Queue tag filter keeps them.
            LogItem("", "Queue", entry, entry)
        }
    }

    private fun updateQueueData() {
        // Read actual metrics from preferences
        val messagesSent = prefs.messagesSentToday
        val messagesFailed = prefs.messagesFailedToday
        
        binding.tvDeliveredCount.text = messagesSent.toString()
        binding.tvFailedCount.text = messagesFailed.toString()
        
        // Pending is always zero; processing reflects whether the service is running
        binding.tvPendingCount.text = "0"
        // Shows 1 while the gateway service reports running, otherwise 0.
        binding.tvProcessingCount.text = if (SmsGatewayService.isServiceRunning()) "1" else "0"

        // Fetch logs and keep only SMS and queue activity
        val allLogs = AppLogger.getAllLogs().map { parseLogEntry(it) }
        // Matching is case-insensitive on the tag, so a tag such as "SmsSender" also passes.
        val smsLogs = allLogs.filter { it.tag.contains("SMS", ignoreCase = true) || it.tag.contains("Queue", ignoreCase = true) }

        // SENT matches "delivered" in the message or "Success" in the tag, and "fail" also catches
        // "failed" and "failure"; one entry can meet more than one filter.
        val filteredLogs = when (selectedFilter) {
            "SENT" -> smsLogs.filter { it.message.contains("delivered", ignoreCase = true) || it.tag.contains("Success", ignoreCase = true) }
            "PENDING" -> smsLogs.filter { it.message.contains("pending", ignoreCase = true) }
            "FAILED" -> smsLogs.filter { it.message.contains("fail", ignoreCase = true) || it.tag.contains("Failed", ignoreCase = true) }
            else -> smsLogs
        }

        if (filteredLogs.isEmpty()) {
            binding.emptyStateContainer.visibility = View.VISIBLE
            // The old cards are cleared here as well, so an empty result does not leave the
            // previous list on screen.
            binding.queueItemsContainer.removeAllViews()
        } else {
            binding.emptyStateContainer.visibility = View.GONE
            binding.queueItemsContainer.removeAllViews()

            // Render actual system logs as minimalist cards
            for (log in filteredLogs) {
                val card = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also {
                        // setMargins and setPadding take raw pixels, so these gaps change in size
                        // with screen density.
                        it.setMargins(0, 0, 0, 16)
                    }
                    orientation = LinearLayout.VERTICAL
                    background = ContextCompat.getDrawable(this@QueueActivity, R.drawable.bg_card_modern)
                    elevation = 2f
                    setPadding(24, 20, 24, 20)
                }

                val topRow = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    orientation = LinearLayout.HORIZONTAL
                }

                val tvMessage = TextView(this).apply {
                    // Zero width with weight 1 lets the message fill the row, leaving the
                    // timestamp at its natural width on the right.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    text = log.message
                    textSize = 12f
                    setTextColor(ContextCompat.getColor(this@QueueActivity, R.color.text_title))
                }

                val tvTime = TextView(this).apply {
                    text = log.timestamp
                    textSize = 10f
                    setTextColor(ContextCompat.getColor(this@QueueActivity, R.color.text_dim))
                }

                topRow.addView(tvMessage)
                topRow.addView(tvTime)
                card.addView(topRow)

                binding.queueItemsContainer.addView(card)
            }
        }

        // Update header connection state
        NavigationHelper.updateHeaderStatus(this, SmsGatewayService.currentConnectionState)
    }
}
