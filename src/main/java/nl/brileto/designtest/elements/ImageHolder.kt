package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiIconParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor

/**
 * The app's image view: shows an image from a URL (through Glide, whose cache the offline worker fills)
 * or an icon by name (through [IconFactory]).
 */
open class ImageHolder(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Null means the request gets no placeholder or error drawable.
     */
    var placeholder: Int? = null
    var errorFallback: Int? = null
    private var cornerRadius = 0

    /** Makes the view as high as it is wide. */
    var square = false
        set(value) {
            field = value
            // Triggers a new measure, so onMeasure applies the new value.
            requestLayout()
        }

    fun setDefaultPlaceholders() {
        placeholder = R.drawable.placeholder
        errorFallback = R.drawable.placeholder
    }

    fun setRoundedCorners(radius: Int) {
        cornerRadius = radius
    }

    /**
     * Shows [image]: a URL is loaded, anything else is taken as an icon name drawn in [color].
     * [height] (dp) sets the view's height. [loaded] is called when the URL's load has ended, shown or failed.
     */
    fun setImage(image: String, color: Int = AppColor.black().toInt(), height: Int? = null, loaded: (() -> Unit)? = null) {
        // The height is given in dp and converted to px before the view is sized.
        height?.let { layoutParamsSetSize(height = context.convertDpToPixel(it.toFloat())) }
        // A string with a slash is loaded as a URL, unless it starts with "cu-". So "a/b.png"
        // loads as an image, while "cu-x/y" and "star" go to IconFactory.
        if (image.contains("/") && !image.startsWith("cu-")) {
            var request = Glide.with(this).load(image)
            placeholder?.let { request = request.placeholder(it) }
            errorFallback?.let { request = request.error(it) }
            // Only a positive radius adds crop-and-round. With 0, Glide's default fitting is kept.
            if (cornerRadius > 0) request = request.transform(CenterCrop(), RoundedCorners(cornerRadius))
            loaded?.let {
                request = request.listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide still show the image or error drawable. loaded
                    // runs either way.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false.also { loaded() }
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false.also { loaded() }
                })
            }
            request.into(this)
        } else {
            setIcon(image, colorInt = color)
        }
    }

    fun setIcon(icon: String, size: Int = 24, color: AppColor) {
        Glide.with(context.applicationContext).clear(this) // an image still loading would replace the icon
        setImageDrawable(IconFactory.getDrawable(context, icon, size, color))
    }

    fun setIcon(icon: String, size: Int = 24, colorInt: Int) {
        setIcon(icon, size, AppColor(colorInt))
    }

    /** Shows the particle's icon in its colour (else [color]) on its background colour, rounded by [radius] px. */
    fun setIcon(icon: DataStructureEiIconParticle?, color: AppColor, radius: Int) {
        // With a null particle the icon name is empty and color is used.
        setIcon(icon?.icon ?: "", color = icon?.color ?: color)
        // The background is set only when the particle has a background colour. Otherwise the
        // current background stays.
        icon?.backgroundColor?.let { setRoundedBackground(it, border_radius = radius.toFloat()) }
    }

    fun setIconOrHide(icon: String, size: Int = 24, color: AppColor) {
        // A blank name hides the view and skips loading. Any other name shows it.
        visibility = if (icon.isBlank()) View.GONE else View.VISIBLE
        if (icon.isNotBlank()) setIcon(icon, size, color)
    }

    /** Lets the user pinch to zoom and drag the image. */
    fun enableZoom() {
        setOnTouchListener(ZoomTouchHandler(this))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // When square is set, the height copies the measured width and the height spec is ignored.
        if (square) setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
