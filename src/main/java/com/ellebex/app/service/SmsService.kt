/*
 * Runs as a foreground Android service that turns the phone into an SMS gateway: it keeps asking a
 * remote API for pending messages for this device's ID, sends each one through SmsManager and
 * reports the result back. Two loops run side by side in one IO coroutine scope: message polling
 * every ten seconds and a heartbeat every two minutes, while a one-off task fills the SIM cache.
 * Every API call goes through apiService(), which builds the shared ApiClient from stored
 * preferences when needed. For each message the SIM comes from the message's subscriptionId, else
 * from the cache or an API lookup by SIM ID, else the default SIM. onCreate starts all of this and
 * onDestroy cancels it.
 */
package com.ellebex.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.telephony.SmsManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ellebex.app.R
import com.ellebex.app.data.api.ApiClient
import com.ellebex.app.data.model.Heartbeat
import com.ellebex.app.data.model.Message
import com.ellebex.app.data.model.MessageStatusUpdate
import com.ellebex.app.utils.PowerManagementUtils
import com.ellebex.app.utils.PreferencesManager
import com.ellebex.app.utils.SimUtils
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SmsService : Service() {
    
    companion object {
        private const val TAG = "SmsService"
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "sms_service_channel"
        private const val POLLING_INTERVAL = 10000L // 10 secondes
        private const val HEARTBEAT_INTERVAL = 120000L // 2 minutes
        
        /**
         * On Android O and later a plain startService from the background can be refused, so
         * startForegroundService is used there; the service keeps its side of that contract by
         * calling startForeground in onCreate.
         */
        fun startService(context: Context) {
            val intent = Intent(context, SmsService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
        
        fun stopService(context: Context) {
            val intent = Intent(context, SmsService::class.java)
            context.stopService(intent)
        }
    }
    
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, so a crash in
     * loadSimCache does not stop polling or the heartbeat. Cancelling this scope in onDestroy ends
     * all three.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private lateinit var preferencesManager: PreferencesManager
    private var pollingJob: Job? = null
    private var heartbeatJob: Job? = null
    private var wakeLock: PowerManager.WakeLock? = null
    
    // Cache pour stocker les infos des cartes SIM
    private val simCache = Collections.synchronizedMap(mutableMapOf<Int, Int?>()) // simCardId -> subscriptionId
    
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "🚀 Service SMS créé")
        preferencesManager = PreferencesManager(this)
        createNotificationChannel()
        // The channel must exist before the notification is posted on O and later, so
        // createNotificationChannel runs first. Calling startForeground here, not in
        // onStartCommand, meets the deadline that follows startForegroundService.
        startForeground(NOTIFICATION_ID, createNotification("Service SMS démarré"))
        
        // Acquérir le WakeLock pour maintenir l'app en vie
        wakeLock = PowerManagementUtils.acquireWakeLock(this, TAG)
        
        // Démarrer le système d'alarmes pour garder l'app en vie
        PowerManagementUtils.setupKeepAliveAlarms(this)
        
        // Charger le cache des cartes SIM
        loadSimCache()
        
        // Démarrer le polling des messages
        startPolling()
        
        // Démarrer le heartbeat
        startHeartbeat()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "📱 Service SMS démarré")
        // The intent is ignored, which matters because a sticky restart can deliver a null intent;
        // onCreate does all of the setup.
        return START_STICKY // Le service redémarrera automatiquement si tué
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "🛑 Service SMS arrêté")
        
        // Libérer le WakeLock
        PowerManagementUtils.releaseWakeLock(wakeLock, TAG)
        
        // Annuler les alarmes de maintien
        PowerManagementUtils.cancelKeepAliveAlarms(this)
        
        // Cancelling serviceScope also stops the SIM cache task and any API call in progress when
        // the service dies.
        pollingJob?.cancel()
        heartbeatJob?.cancel()
        serviceScope.cancel()
    }
    
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Service SMS Gateway",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Service de traitement des SMS en arrière-plan"
                setShowBadge(false)
            }
            
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
    }
    
    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("SMS Gateway")
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
    
    private fun updateNotification(message: String) {
        // Posting again with NOTIFICATION_ID replaces the text of the ongoing foreground
        // notification instead of adding a second one.
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.notify(NOTIFICATION_ID, createNotification(message))
    }
    
    private fun startPolling() {
        pollingJob = serviceScope.launch {
            Log.d(TAG, "🔄 Démarrage du polling des messages")
            
            while (isActive) {
                try {
                    val phoneId = preferencesManager.getDeviceId()
                    // The continue skips the delay at the bottom of the loop, so each cycle
                    // without an ID waits exactly one interval.
                    if (phoneId.isNullOrEmpty()) {
                        Log.w(TAG, "⚠️ Phone ID manquant, arrêt du polling")
                        // Réessayer plus tard, le Phone ID peut être configuré entre-temps
                        delay(POLLING_INTERVAL)
                        continue
                    }
                    
                    // Récupérer les messages en attente
                    val messages = fetchPendingMessages(phoneId)
                    
                    // fetchPendingMessages returns an empty list on API errors as well as on an
                    // empty queue, so both cases end up in the else branch.
                    if (messages.isNotEmpty()) {
                        Log.d(TAG, "📨 ${messages.size} message(s) en attente trouvé(s)")
                        updateNotification("Traitement de ${messages.size} message(s)")
                        
                        // Traiter chaque message
                        messages.forEach { message ->
                            processMessage(message)
                            // forEach is inline, so this suspending delay is allowed inside the
                            // lambda. It also makes a cycle grow with the batch: five messages add
                            // at least five seconds before the ten-second wait.
                            delay(1000) // Petite pause entre les messages
                        }
                        
                        updateNotification("Service SMS actif - En attente")
                    } else {
                        Log.d(TAG, "✅ Aucun message en attente")
                        updateNotification("Service SMS actif - En attente")
                    }
                    
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Erreur lors du polling: ${e.message}", e)
                    updateNotification("Service SMS actif - Erreur: ${e.message}")
                }
                
                // The interval counts from the end of a cycle, not from its start, so cycles never
                // overlap.
                delay(POLLING_INTERVAL)
            }
        }
    }
    
    /**
     * Initialises the API client from the stored URL and key when it is unset; with no key it
     * stays null.
     */
    private suspend fun apiService() = ApiClient.apiService ?: run {
        // Only the first value of each preference flow is read. Once ApiClient.apiService is set,
        // this method no longer reads the stored URL or key.
        val apiKey = preferencesManager.apiKey.first()
        if (!apiKey.isNullOrEmpty()) ApiClient.initialize(preferencesManager.apiBaseUrl.first(), apiKey)
        ApiClient.apiService
    }
    
    private suspend fun fetchPendingMessages(phoneId: String): List<Message> {
        return try {
            val apiService = apiService()
            if (apiService == null) {
                Log.e(TAG, "❌ Service API non disponible")
                return emptyList()
            }
            val response = apiService.getPendingMessages(phoneId)
            
            // Both the HTTP status and the body's own success flag must be positive; a 2xx
            // response with success false still gives an empty list.
            if (response.isSuccessful && response.body()?.success == true) {
                val messages = response.body()?.data ?: emptyList()
                Log.d(TAG, "✅ ${messages.size} message(s) récupéré(s) depuis l'API")
                messages
            } else {
                Log.e(TAG, "❌ Erreur API: ${response.code()} - ${response.message()}")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de la récupération des messages: ${e.message}", e)
            emptyList()
        }
    }
    
    /**
     * The server always gets a status: "sent" with a null error, or "failed" with a text. That
     * includes the exception path, which sends the exception message instead.
     */
    private suspend fun processMessage(message: Message) {
        Log.d(TAG, "📤 Traitement du message ID: ${message.id} vers ${message.recipient}")
        
        try {
            val success = sendSms(message.recipient, message.content, message.simId, message.subscriptionId)
            
            val status = if (success) "sent" else "failed"
            val errorMessage = if (!success) "Échec de l'envoi SMS" else null
            
            // Mettre à jour le statut sur le serveur
            updateMessageStatus(message.id, status, errorMessage)
            
            val result = if (success) "✅ envoyé" else "❌ échec"
            Log.d(TAG, "📱 Message ${message.id} $result")
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors du traitement du message ${message.id}: ${e.message}", e)
            updateMessageStatus(message.id, "failed", e.message)
        }
    }
    
    
    /**
     * Fills the cache from a single getAllSims call. When that call fails nothing is stored, and
     * each SIM is then looked up one by one on first use.
     */
    private fun loadSimCache() {
        serviceScope.launch {
            try {
                Log.d(TAG, "📱 Chargement du cache des cartes SIM...")
                val apiService = apiService()
                
                val response = apiService?.getAllSims()
                if (response?.isSuccessful == true && response.body()?.success == true) {
                    val simCards = response.body()?.data ?: emptyList()
                    
                    simCards.forEach { simCard ->
                        simCache[simCard.id] = simCard.subscriptionId
                        Log.d(TAG, "📱 Cache SIM: ID=${simCard.id} -> SubscriptionId=${simCard.subscriptionId}")
                    }
                    
                    Log.d(TAG, "✅ Cache des SIM chargé: ${simCache.size} entrées")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur lors du chargement du cache des SIM: ${e.message}")
            }
        }
    }
    
    private suspend fun getSubscriptionIdFromSimId(simIdString: String?): Int? {
        if (simIdString == null) return null
        
        // A non-numeric ID such as "abc" gives null, just like a missing one, and the caller then
        // uses the default SIM.
        val simId = simIdString.toIntOrNull() ?: return null
        
        // Vérifier le cache d'abord
        if (simCache.containsKey(simId)) {
            Log.d(TAG, "📱 SubscriptionId trouvé dans le cache pour SIM $simId: ${simCache[simId]}")
            return simCache[simId]
        }
        
        // Si pas dans le cache, récupérer depuis l'API (fallback)
        return try {
            val apiService = apiService()
            val response = apiService?.getSimById(simId)
            
            if (response?.isSuccessful == true && response.body()?.success == true) {
                val simCard = response.body()?.data
                val subscriptionId = simCard?.subscriptionId
                
                // Mettre en cache pour les prochaines fois
                simCache[simId] = subscriptionId
                
                Log.d(TAG, "📱 SIM trouvée via API: ID=${simCard?.id}, SubscriptionId=$subscriptionId")
                subscriptionId
            } else {
                Log.w(TAG, "⚠️ Impossible de récupérer les infos de la SIM $simIdString")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de la récupération des infos SIM: ${e.message}")
            null
        }
    }
    
    /**
     * Returns true when the SmsManager call returns without throwing. No sent or delivery
     * PendingIntent is passed, so the actual radio result never reaches this method.
     */
    private suspend fun sendSms(recipient: String, content: String, simIdString: String?, messageSubscriptionId: Int? = null): Boolean {
        return try {
            Log.d(TAG, "📲 Envoi SMS vers $recipient avec SIM ID $simIdString (SubscriptionId fourni: $messageSubscriptionId)")
            
            // Utiliser le subscription_id du message directement, ou le récupérer via l'API si pas fourni
            val subscriptionId = messageSubscriptionId ?: getSubscriptionIdFromSimId(simIdString)
            
            // Déterminer quelle SIM utiliser
            val smsManager = if (subscriptionId != null) {
                // A subscriptionId that cannot give a manager falls back to the default SIM, so
                // the message is still sent, just from a different card.
                try {
                    Log.d(TAG, "📱 Utilisation de la SIM avec SubscriptionId: $subscriptionId")
                    SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
                } catch (e: Exception) {
                    Log.w(TAG, "⚠️ Impossible d'utiliser la SIM avec SubscriptionId $subscriptionId, utilisation de la SIM par défaut: ${e.message}")
                    SmsManager.getDefault()
                }
            } else {
                Log.d(TAG, "📱 Utilisation de la SIM par défaut (pas de subscription ID trouvé)")
                SmsManager.getDefault()
            }
            
            // Diviser le message si trop long
            val parts = smsManager.divideMessage(content)
            
            // For a single part the original content is sent, which is the same as parts[0].
            if (parts.size == 1) {
                // Message court, envoi simple
                smsManager.sendTextMessage(recipient, null, content, null, null)
            } else {
                // Message long, envoi multipart
                smsManager.sendMultipartTextMessage(recipient, null, parts, null, null)
            }
            
            Log.d(TAG, "✅ SMS envoyé avec succès vers $recipient")
            true
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de l'envoi SMS vers $recipient: ${e.message}", e)
            false
        }
    }
    
    private suspend fun updateMessageStatus(messageId: String, status: String, errorMessage: String?) {
        try {
            val apiService = apiService()
            if (apiService == null) {
                Log.e(TAG, "❌ Service API non disponible pour mise à jour statut")
                return
            }
            
            val statusUpdate = MessageStatusUpdate(
                status = status,
                errorMessage = errorMessage,
                sentAt = if (status == "sent") getCurrentTimestamp() else null
            )
            
            val response = apiService.updateMessageStatus(messageId, statusUpdate)
            
            if (response.isSuccessful && response.body()?.success == true) {
                Log.d(TAG, "✅ Statut du message $messageId mis à jour: $status")
            } else {
                Log.e(TAG, "❌ Erreur mise à jour statut: ${response.code()} - ${response.message()}")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de la mise à jour du statut: ${e.message}", e)
        }
    }
    
    private fun getCurrentTimestamp(): String {
        // Uses the device's default time zone and gives a pattern like "yyyy-MM-dd HH:mm:ss" with
        // no zone offset, so the server gets the phone's local wall-clock time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }
    
    /**
     * Same loop structure as startPolling, but on HEARTBEAT_INTERVAL. It starts at the same
     * moment, so the first heartbeat goes out right away.
     */
    private fun startHeartbeat() {
        heartbeatJob = serviceScope.launch {
            Log.d(TAG, "💓 Démarrage du heartbeat")
            
            while (isActive) {
                try {
                    val phoneId = preferencesManager.getDeviceId()
                    if (phoneId.isNullOrEmpty()) {
                        Log.w(TAG, "⚠️ Phone ID manquant, arrêt du heartbeat")
                        // Réessayer plus tard, le Phone ID peut être configuré entre-temps
                        delay(HEARTBEAT_INTERVAL)
                        continue
                    }
                    
                    sendHeartbeat(phoneId)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Erreur lors du heartbeat: ${e.message}", e)
                }
                
                delay(HEARTBEAT_INTERVAL)
            }
        }
    }
    
    private suspend fun sendHeartbeat(phoneId: String) {
        try {
            val apiService = apiService()
            if (apiService == null) {
                Log.e(TAG, "❌ Service API non disponible pour envoyer un heartbeat")
                return
            }
            
            // Récupérer les cartes SIM actuelles
            val currentSims = SimUtils.getAvailableSimCards(this)
            
            val heartbeat = Heartbeat(
                phoneId = phoneId,
                timestamp = System.currentTimeMillis()
            )
            
            Log.d(TAG, "💓 Envoi heartbeat pour phone ID: $phoneId avec ${currentSims.size} SIM(s)")
            
            val response = apiService.sendHeartbeat(phoneId, heartbeat)
            
            if (response.isSuccessful && response.body()?.success == true) {
                Log.d(TAG, "✅ Heartbeat envoyé avec succès")
                // The stored time is read again after the response arrives, so it can be a little
                // later than the timestamp sent in the heartbeat. It is only written when the
                // server reports success.
                preferencesManager.updateLastHeartbeat(System.currentTimeMillis())
            } else {
                Log.e(TAG, "❌ Erreur envoi heartbeat: ${response.code()} - ${response.message()}")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception lors de l'envoi du heartbeat: ${e.message}", e)
        }
    }
}
