package com.ellebex.app.dtos;

/**
 * Payload type of ApiService.registerDevice, which nothing calls.
 */
public class DeviceResponse {
}
