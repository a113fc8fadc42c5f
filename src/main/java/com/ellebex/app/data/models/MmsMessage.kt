/*
 * Holds one MMS message with its address, optional subject and text, and attachment URLs; id and
 * threadId default to null.
 */
package com.ellebex.app.data.models

data class MmsMessage(
    val id: Long? = null,
    val threadId: Long? = null,
    val address: String,
    val subject: String?,
    val body: String?,
    val mediaUrls: List<String>, // Liste des URLs des pièces jointes
    val date: Long,
    val type: Int,
    val read: Boolean = false,
    val status: Int = -1
)
