package com.ellebex.app.dtos;

/**
 * Body type of ApiService.registerDevice, which nothing calls.
 */
public class RegisterDeviceInput {
}
