/*
 * Provides a barcode capture screen that reuses CaptureActivity unchanged.
 */
package com.ellebex.app

import com.journeyapps.barcodescanner.CaptureActivity

class PortraitCaptureActivity : CaptureActivity()
