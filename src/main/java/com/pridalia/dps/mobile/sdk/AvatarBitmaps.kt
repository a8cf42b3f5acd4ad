/*
 * Draws a translucent circle of random colour, optionally with white text centred on it, sized in
 * density-independent units from the system display density. It can also wrap any bitmap as a
 * circular drawable. A bitmap from createCircleBitmap can be passed to createRoundedDrawable for
 * circular clipping.
 */
package com.pridalia.dps.mobile.sdk

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.DisplayMetrics
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.security.SecureRandom

object AvatarBitmaps {
    fun createCircleBitmap(diameterDP: Float, text: String?): Bitmap? {
        val rnd = SecureRandom()
        // Alpha 100 of 255 with random RGB channels, so each call produces a different translucent
        // colour.
        val color = Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        val textColor = Color.WHITE
        val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
        // Converts dp to pixels relative to 160 dpi: at 480 dpi the ratio is 3.0, so 40 dp gives a
        // 120-pixel bitmap with radius 60.
        val densityRatio = metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
        val diameter = diameterDP * densityRatio
        val radius = diameter / 2.0f

        // toInt truncates a fractional pixel size.
        val output = Bitmap.createBitmap(diameter.toInt(), diameter.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawARGB(0, 0, 0, 0)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        canvas.drawCircle(radius, radius, radius, paint)

        if (!text.isNullOrEmpty()) {
            val textPaint = Paint()
            textPaint.color = textColor
            textPaint.isAntiAlias = true
            // The text height equals the diameter, and the measured glyph bounds are subtracted
            // from the centre so the ink is centred rather than the baseline.
            textPaint.textSize = 2 * radius

            val bounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, bounds)

            canvas.drawText(
                text,
                radius - bounds.exactCenterX(),
                radius - bounds.exactCenterY(),
                textPaint
            )
        }

        return output
    }

    fun createRoundedDrawable(resources: Resources, bitmap: Bitmap): RoundedBitmapDrawable {
        val roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
        roundedDrawable.isCircular = true
        return roundedDrawable
    }
}
