/*
 * Three possible connection states: online, reconnecting, disconnected.
 */
package com.ellebex.app

enum class ConnectionState {
    ONLINE,
    RECONNECTING,
    DISCONNECTED
}
