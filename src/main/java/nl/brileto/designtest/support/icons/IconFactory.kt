/*
 * Resolves an icon name to a drawable from one of several font icon sets or from a downloaded
 * custom icon, and caches rendered bitmaps of those drawables. getBitmap builds a key from name,
 * size and colour and returns a cached bitmap when there is one. Otherwise it asks getDrawable for
 * a drawable, draws it into a new bitmap of the drawable's intrinsic size and stores the result.
 * getDrawable tries the sets in a fixed order before falling back to CustomIcon for "cu-" names.
 */
package nl.brileto.designtest.support.icons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

object IconFactory {

    /**
     * sizeOf returns byteCount, so the limit is 1 MiB of pixel data; for example, a 48x48
     * ARGB_4444 bitmap costs 4608 bytes.
     */
    val cache = object : LruCache<String, Bitmap>(1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }

    fun getBitmap(context: Context, name: String, size: Int, color: AppColor): Bitmap? {
        // Example: name "home", size 24 and colour -16777216 give the key "home-24--16777216".
        val key = String.format("%s-%d-%d", name, size, color.toInt())

        var bitmap: Bitmap? = cache.get(key)

        if (bitmap == null) {
            // Only the rendering and the put are inside the lock, not the lookup above, so
            // simultaneous misses for one key can each render, and the later put wins.
            synchronized(cache) {
                // A null drawable makes getBitmap return null without caching, so the next call
                // tries again.
                val drawable = getDrawable(context, name, size, color) ?: return null

                bitmap = Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight, Bitmap.Config.ARGB_4444)

                val canvas = Canvas(bitmap!!)

                // Bounds have to be set before draw, because FontIconDrawable fits and centres its
                // glyph within them.
                drawable.setBounds(0, 0, canvas.width, canvas.height)

                drawable.draw(canvas)

                if (bitmap != null)
                    cache.put(key, bitmap!!)
            }
        }

        return bitmap
    }

    fun getDrawable(context: Context, originalName: String, size: Int, color: AppColor): Drawable? {
        // Dashes become underscores for the icon-set lookups, so "md-error" is looked up as
        // "md_error"; the custom branch uses originalName with its dashes kept.
        val iconName = originalName.replace("-", "_").trim()
        var icon: Drawable? = null
        val ic = color.toInt()
        try {

            // A name found in more than one set resolves to the first set checked.
            if (MaterialIconincIcons.characters.containsKey(iconName)) {
                icon = materialIconicDesignDrawable(ic, context, iconName, size)
            } else if (MaterialIcons.characters.containsKey(iconName)) {
                icon = materialDesignDrawable(ic, context, iconName, size)
            } else if (FontAwesomeIcons.characters.containsKey(iconName)) {
                icon = fontAwesomeDrawable(ic, context, iconName, size)
            } else if (ClassiIcons.getCharacter(iconName) != null) {
                icon = classiIconDrawable(ic, context, iconName, size)
            } else if (originalName.trim().startsWith("cu-")) {
                val customBitmap = CustomIcon.getBitmap(originalName.trim())
                if (customBitmap != null) {
                    val bitmapDrawable = BitmapDrawable(context.resources, customBitmap)
                    // SRC_ATOP tints every non-transparent pixel of the custom icon with the
                    // requested colour.
                    bitmapDrawable.setColorFilter(ic, PorterDuff.Mode.SRC_ATOP)
                    icon = bitmapDrawable
                } else {
                    // Fall back to an error icon when the custom icon could not be loaded.
                    icon = materialDesignDrawable(ic, context, "md_error", size)
                }
            } else {
                AlmaLog.d("Icon Not found: " + originalName)
            }
        } catch (e: Exception) {
            // Each branch assigns icon as its last step, so after a logged exception getDrawable
            // returns null.
            AlmaLog.e(e)
        }

        return icon
    }


    /**
     * These four helpers differ only in the character map and the font asset; size is treated as
     * dp, and FILL_AND_STROKE replaces the STROKE style set in the constructor.
     */
    private fun fontAwesomeDrawable(ic: Int, context: Context, iconName: String, size: Int): FontIconDrawable {
        val icon = FontIconDrawable(context, FontAwesomeIcons.characters[iconName].toString(), "fonts/FontAwesome.otf")
        icon.setColor(ic)
        icon.setSizeDp(size.toFloat())
        icon.setStyle(Paint.Style.FILL_AND_STROKE)
        return icon
    }

    private fun classiIconDrawable(ic: Int, context: Context, iconName: String, size: Int): FontIconDrawable {
        val icon = FontIconDrawable(context, ClassiIcons.getCharacter(iconName).toString(), "fonts/classi-icons.ttf")
        icon.setColor(ic)
        icon.setSizeDp(size.toFloat())
        icon.setStyle(Paint.Style.FILL_AND_STROKE)
        return icon
    }

    private fun materialDesignDrawable(ic: Int, context: Context, iconName: String, size: Int): FontIconDrawable {
        val icon = FontIconDrawable(context, MaterialIcons.characters[iconName].toString(), "fonts/MaterialDesignFontIcons.ttf")
        icon.setColor(ic)
        icon.setSizeDp(size.toFloat())
        icon.setStyle(Paint.Style.FILL_AND_STROKE)
        return icon
    }

    private fun materialIconicDesignDrawable(ic: Int, context: Context, iconName: String, size: Int): FontIconDrawable {
        val icon = FontIconDrawable(context, MaterialIconincIcons.characters[iconName].toString(), "fonts/Material-Design-Iconic-Font.otf")
        icon.setColor(ic)
        icon.setSizeDp(size.toFloat())
        icon.setStyle(Paint.Style.FILL_AND_STROKE)
        return icon
    }

    /**
     * Only these bitmaps are evicted; CustomIcon keeps its own downloaded bitmaps.
     */
    fun clearAll() {
        cache.evictAll()
    }

}
