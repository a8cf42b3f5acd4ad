// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here): a decoded code.
package com.pridalia.dps.mobile.sdk

class ScanResult(val text: String)
