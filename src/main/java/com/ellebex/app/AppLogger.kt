/*
 * Keeps a shared in-memory list of at most 200 timestamped log lines, which callers append with
 * log and read back as a copied list or one newline-joined string.
 */
package com.ellebex.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object AppLogger {
    private val logs = CopyOnWriteArrayList<String>()
    private const val MAX_LOGS = 200

    fun log(tag: String, message: String) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timestamp = formatter.format(Date())
        val logLine = "[$timestamp] [$tag] $message"
        logs.add(logLine)
        
        // Drops the oldest entries first, so a 201st line removes index 0 and leaves 200.
        while (logs.size > MAX_LOGS) {
            if (logs.isNotEmpty()) {
                logs.removeAt(0)
            }
        }
    }

    fun getAllLogs(): List<String> {
        return logs.toList()
    }

    fun getFormattedLogs(): String {
        if (logs.isEmpty()) return "[System] No recent event activity recorded."
        return logs.joinToString("\n")
    }

    fun clear() {
        logs.clear()
    }
}
