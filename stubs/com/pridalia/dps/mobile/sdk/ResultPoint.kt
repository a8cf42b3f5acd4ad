// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here): its result point is ZXing's.
package com.pridalia.dps.mobile.sdk

typealias ResultPoint = com.google.zxing.ResultPoint
