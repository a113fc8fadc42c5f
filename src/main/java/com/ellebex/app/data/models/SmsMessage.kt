/*
 * Holds one text message; id and threadId default to null, read to false and status to -1.
 */
package com.ellebex.app.data.models

data class SmsMessage(
    val id: Long? = null,
    val threadId: Long? = null,
    val address: String,
    val body: String?,
    val date: Long,
    val type: Int,
    val read: Boolean = false,
    val status: Int = -1
)
