/*
 * Detects the device's SIM cards and returns them as SimInfo entries. getAvailableSimCards first
 * requires READ_PHONE_STATE and then builds the list from SubscriptionManager: one active entry
 * per active subscription, followed by an inactive entry for each slot that has no active
 * subscription but reports SIM_STATE_READY. The public count and filter helpers each rerun this
 * whole detection, so every call queries the telephony services again. Failures are logged and
 * yield an empty or partial list rather than an exception.
 */
package com.ellebex.app.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.ellebex.app.data.model.SimInfo

object SimUtils {
    private const val TAG = "SimUtils"
    
    /**
     * Get all available SIM cards
     */
    fun getAvailableSimCards(context: Context): List<SimInfo> {
        Log.d(TAG, "🔍 Début de la détection des cartes SIM...")
        
        // Vérifier les permissions requises
        if (!hasRequiredPermissions(context)) {
            Log.w(TAG, "❌ Permissions manquantes pour la détection des SIM")
            // A missing permission is reported as an empty list, the same result as a device with
            // no usable SIM, so callers cannot tell the two apart.
            return emptyList()
        }
        
        Log.d(TAG, "✅ Toutes les permissions requises sont accordées")
        
        // Utiliser SubscriptionManager (Android API 22+)
        Log.d(TAG, "📱 Utilisation de SubscriptionManager (Android 5.1+)")
        return getSimCardsFromSubscriptionManager(context)
    }
    
    /**
     * Check if required permissions are granted
     */
    private fun hasRequiredPermissions(context: Context): Boolean {
        // Only READ_PHONE_STATE is required; the all check returns true only when every entry in
        // this array is granted.
        val requiredPermissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )
        
        return requiredPermissions.all { permission ->
            ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * Get SIM cards using SubscriptionManager (Android API 22+)
     */
    private fun getSimCardsFromSubscriptionManager(context: Context): List<SimInfo> {
        // The list is filled step by step inside the try, so entries added before an exception are
        // still returned.
        val simCards = mutableListOf<SimInfo>()
        
        try {
            val subscriptionManager = SubscriptionManager.from(context)
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            
            // Vérifier les permissions
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return emptyList()
            }
            
            // Obtenir le nombre de slots SIM disponibles
            val simSlotCount = telephonyManager.phoneCount
            
            Log.d(TAG, "📱 Nombre de slots SIM détectés: $simSlotCount")
            
            // Récupérer les souscriptions actives
            val allSubscriptions = subscriptionManager.activeSubscriptionInfoList
            val activeSubscriptions = subscriptionManager.activeSubscriptionInfoList
            
            Log.d(TAG, "📊 Souscriptions trouvées:")
            Log.d(TAG, "   - Actives: ${activeSubscriptions?.size ?: 0}")
            Log.d(TAG, "   - Toutes: ${allSubscriptions?.size ?: 0}")
            
            // Traiter les souscriptions actives
            if (activeSubscriptions != null && activeSubscriptions.isNotEmpty()) {
                Log.i(TAG, "✅ ${activeSubscriptions.size} souscription(s) active(s) trouvée(s)")
                
                activeSubscriptions.forEach { subscription ->
                    val simInfo = createSimInfoFromSubscription(subscription, isActive = true)
                    simCards.add(simInfo)
                    Log.d(TAG, "📋 SIM active détectée: Slot ${subscription.simSlotIndex}, Numéro: ${subscription.number ?: "N/A"}, Opérateur: ${subscription.carrierName}")
                }
            }
            
            // Traiter les SIM inactives en vérifiant chaque slot
            for (slotIndex in 0 until simSlotCount) {
                // Vérifier si ce slot a déjà une SIM active
                val hasActiveSimInSlot = activeSubscriptions?.any { it.simSlotIndex == slotIndex } ?: false
                
                // A slot is skipped when any active subscription reports that slotIndex, so a SIM
                // is never listed as both active and inactive. For example, with phoneCount 2 and
                // an active subscription in slot 0, only slot 1 is checked: if it is READY the
                // result is [slot 0 active, slot 1 inactive], and if it is ABSENT the result is
                // [slot 0 active].
                if (!hasActiveSimInSlot) {
                    Log.d(TAG, "🔍 Vérification du slot $slotIndex pour SIM inactive...")
                    
                    // Vérifier l'état du slot SIM
                    val simState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 the state is read per slot; below that the device-wide
                        // simState is read, so every unchecked slot gets the same value.
                        telephonyManager.getSimState(slotIndex)
                    } else {
                        telephonyManager.simState
                    }
                    
                    Log.d(TAG, "   État SIM slot $slotIndex: $simState")
                    
                    // Only SIM_STATE_READY adds an entry; every other state, including PIN- or
                    // PUK-locked cards, is only logged, so such a slot is missing from the result.
                    when (simState) {
                        TelephonyManager.SIM_STATE_READY -> {
                            // SIM présente mais pas d'abonnement actif détecté
                            Log.d(TAG, "   SIM prête mais pas d'abonnement actif")
                            // An inactive entry carries no number, country or subscriptionId, only
                            // the slot index and a fixed carrier label, so it cannot be matched to
                            // a subscription.
                            val inactiveSimInfo = SimInfo(
                                slotIndex = slotIndex,
                                phoneNumber = null,
                                carrierName = "SIM présente (inactive)",
                                countryIso = null,
                                subscriptionId = null,
                                isActive = false
                            )
                            simCards.add(inactiveSimInfo)
                            Log.d(TAG, "📋 SIM inactive ajoutée: Slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_ABSENT -> {
                            Log.d(TAG, "   Aucune SIM dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_PIN_REQUIRED -> {
                            Log.w(TAG, "   PIN requis pour SIM dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_PUK_REQUIRED -> {
                            Log.w(TAG, "   PUK requis pour SIM dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_NETWORK_LOCKED -> {
                            Log.w(TAG, "   SIM verrouillée réseau dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_NOT_READY -> {
                            Log.d(TAG, "   SIM non prête dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_PERM_DISABLED -> {
                            Log.w(TAG, "   SIM désactivée dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_CARD_IO_ERROR -> {
                            Log.w(TAG, "   Erreur de lecture SIM dans le slot $slotIndex")
                        }
                        TelephonyManager.SIM_STATE_CARD_RESTRICTED -> {
                            Log.w(TAG, "   SIM restreinte dans le slot $slotIndex")
                        }
                        else -> {
                            Log.d(TAG, "   État SIM inconnu ($simState) dans le slot $slotIndex")
                        }
                    }
                }
            }
            
        } catch (e: Exception) {
            // The exception is logged and swallowed, and the method goes on to return whatever
            // simCards holds so far.
            Log.e(TAG, "❌ Erreur lors de la détection des SIM avec SubscriptionManager", e)
        }
        
        Log.i(TAG, "🎯 Détection terminée: ${simCards.size} SIM(s) trouvée(s)")
        simCards.forEachIndexed { index, sim ->
            Log.d(TAG, "   SIM ${index + 1}: Slot ${sim.slotIndex}, ${sim.carrierName}, Active: ${sim.isActive}")
        }
        
        return simCards
    }
    
    /**
     * Convert SubscriptionInfo to SimInfo
     */
    private fun createSimInfoFromSubscription(subscription: SubscriptionInfo, isActive: Boolean = true): SimInfo {
        // Maps one SubscriptionInfo field by field; carrierName is turned from a CharSequence into
        // a String or stays null, and isActive comes from the caller rather than from the
        // subscription.
        return SimInfo(
            slotIndex = subscription.simSlotIndex,
            phoneNumber = subscription.number, // Peut être null selon l'opérateur
            carrierName = subscription.carrierName?.toString(),
            countryIso = subscription.countryIso,
            subscriptionId = subscription.subscriptionId,
            isActive = isActive
        )
    }
    
    /**
     * Get SIM cards using TelephonyManager (fallback method)
     */
    private fun getSimCardsFromTelephonyManager(context: Context): List<SimInfo> {
        // Reports at most one SIM, always as slot 0, and only when the default SIM state is
        // SIM_STATE_READY; number, operator and country come from TelephonyManager, and
        // subscriptionId stays null.
        val simCards = mutableListOf<SimInfo>()
        
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            
            // Vérifier les permissions
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return emptyList()
            }
            
            // Vérifier si une SIM est présente et prête
            val simState = telephonyManager.simState
            if (simState == TelephonyManager.SIM_STATE_READY) {
                val simInfo = SimInfo(
                    slotIndex = 0,
                    phoneNumber = telephonyManager.line1Number,
                    carrierName = telephonyManager.networkOperatorName,
                    countryIso = telephonyManager.networkCountryIso,
                    subscriptionId = null, // Not available in TelephonyManager
                    isActive = true
                )
                
                simCards.add(simInfo)
                Log.d(TAG, "📋 SIM détectée (TelephonyManager): ${simInfo.carrierName}")
            } else {
                Log.w(TAG, "⚠️ SIM non prête, état: $simState")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de la détection des SIM avec TelephonyManager", e)
        }
        
        return simCards
    }
    
    /**
     * Get SIM card count
     */
    fun getSimCardCount(context: Context): Int {
        // Counts inactive READY entries too. For example, one active subscription plus one READY
        // slot without a subscription gives 2, while getActiveSimCards would return 1.
        return getAvailableSimCards(context).size
    }
    
    /**
     * Check if any SIM card is active and ready
     */
    fun hasActiveSim(context: Context): Boolean {
        // True when at least one entry came from an active subscription; inactive READY slots do
        // not count, and an empty list gives false.
        return getAvailableSimCards(context).any { it.isActive }
    }
    
    /**
     * Get active SIM cards only
     */
    fun getActiveSimCards(context: Context): List<SimInfo> {
        // Keeps only subscription-backed entries, in detection order.
        return getAvailableSimCards(context).filter { it.isActive }
    }
}
