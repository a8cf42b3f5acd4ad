// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here): the format the screen asks for.
package com.pridalia.dps.mobile.sdk

enum class BarcodeFormat { c }
