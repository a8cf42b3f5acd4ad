// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here): the formats the decoder looks for.
package com.pridalia.dps.mobile.sdk

class BarcodeDecoderFactory(val formats: Collection<BarcodeFormat>)
