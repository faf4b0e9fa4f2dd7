package nl.brileto.designtest.utilities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import java.util.Random

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel

import org.jetbrains.anko.backgroundDrawable

/**
 * This class contains all the logic for rendering the animation of the classi's on the startscreen
 * of Alma.
 */
class ClassiHomeAnimation constructor(val activity: Activity) {

    val logoDrawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.logo, null) as BitmapDrawable
    val backgroundDrawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.background, null) as BitmapDrawable

    val backgroundImageWidth = backgroundDrawable.intrinsicWidth.toFloat()
    val backgroundImageHeight = backgroundDrawable.intrinsicHeight.toFloat()

    val logoImageWidth = logoDrawable.intrinsicWidth.toFloat()
    val logoImageHeight = logoDrawable.intrinsicHeight.toFloat()

    data class Point(val x: Float, val y: Float, var view: View? = null)

    data class Icons(
            val item: BitmapDrawable,
            val point: Point,
            val dots: List<Point>
    )

    val items: List<BitmapDrawable> =
            listOf(R.drawable.classi_1, R.drawable.classi_2, R.drawable.classi_3, R.drawable.classi_4, R.drawable.classi_5, R.drawable.classi_6, R.drawable.classi_7)
                    .map { ResourcesCompat.getDrawable(activity.resources, it, null) as BitmapDrawable }

    var icons: List<Icons> = listOf()

    /**
     * This functions renders and builds the view, it will render the logo, background and
     * classi's.
     */
    fun render(view: TextureView, dots_holder: RelativeLayout, logoView: ImageView?) {
        val canvas = view.lockCanvas(null)

        val availableSpace = view.width * 1.0f / 12f
        val itemSize = view.width * 1.0f / 7f

        val maxRadius = view.width / 2.0 - /* Maximum circle for left and right edges */ ((itemSize / 2f) + 10)
        /*  10 extra to make some room to fit the drawable   ^ */

        val spaceForDots = view.width * 0.25079367f

        val backgroundImageRatio = backgroundImageWidth / backgroundImageHeight

        val originalViewDimension = Point(view.width * 1.0f, view.height * 1.0f)

        //Set the container size and anchor
        val backgroundContainer: Point
        // Cover fit: the background fills the view on both axes and overflows on one.
        if (backgroundImageRatio < originalViewDimension.x / originalViewDimension.y) {
            backgroundContainer =
                    Point(originalViewDimension.x, originalViewDimension.x / backgroundImageRatio)
        } else {
            backgroundContainer =
                    Point(originalViewDimension.y * backgroundImageRatio, originalViewDimension.y)
        }

        // Zero or negative, so the background is bottom-aligned and cropped at the top.
        val bgY = originalViewDimension.y-backgroundContainer.y

        val bgAnchor = Point(originalViewDimension.x/2, bgY+(0.5970018f *backgroundContainer.y))

        // Zero or negative, so the background is right-aligned and cropped on the left.
        val backgroundImageX = originalViewDimension.x - backgroundContainer.x

        backgroundDrawable.setBounds(backgroundImageX.toInt(), bgY.toInt(), (backgroundImageX + backgroundContainer.x).toInt(), originalViewDimension.y.toInt())
        if (canvas != null) {
            backgroundDrawable.draw(canvas)
        }

        // Based up on the size and ratio of the logo it will fit it inside the classi circle.
        val logoRatio = logoImageWidth / logoImageHeight;
        // Height above the top edge of the highest icon.
        val logoSpace: Float = (bgAnchor.y - (maxRadius+(itemSize / 2f))).toFloat()

        val logoContainer: Point

        // Contain fit: the logo fits both the view width and logoSpace.
        if (logoRatio > originalViewDimension.x / logoSpace) {
            logoContainer =
                    Point(originalViewDimension.x, originalViewDimension.x / logoRatio)
        } else {
            logoContainer =
                    Point(logoSpace * logoRatio, logoSpace)
        }

        val logoImageX = (originalViewDimension.x-logoContainer.x.toInt())/2f
        val logoImageY = (logoSpace-logoContainer.y.toInt()) / 2f

        logoDrawable.setBounds(logoImageX.toInt(), logoImageY.toInt()  , logoImageX.toInt()+logoContainer.x.toInt(), logoImageY.toInt()+logoContainer.y.toInt() - 10)
        if (canvas != null) {
            logoDrawable.draw(canvas)
        }


        // This will set the max height of the image so that it will not render overtop the classi's
        logoView?.let {
            logoView.setMaxHeight((bgAnchor.y-spaceForDots/2f).toInt() - 50)
        }

        icons = items.mapIndexed { index, drawable ->
            val newPercentage = (1f+index*1f/(items.size-1)).toDouble()
            val newTurn = (Math.PI * newPercentage)

            val originalPoint = calculatePoint(bgAnchor, maxRadius, newTurn)

            val iconRadius = itemSize.toDouble() / 2.0
            // The distance a square's corner reaches past its inscribed circle: r*sqrt(2) - r,
            // about 20.7 for r = 50.
            val iconDiffrence = pythagoras(iconRadius, iconRadius) - iconRadius;

            // cos(4*turn) is 1 at pi, 1.5pi and 2pi and -1 at the diagonals, so tweenIn is 0 for
            // straight icons and 1 for diagonal ones.
            var tweenOut = cos(4.0 * newTurn) / 2.0
            var tweenIn = 0.5 - tweenOut;

            val point = (tweenIn * iconDiffrence) + availableSpace

            val dots = mutableListOf<Point>()
            for(x in 0..5) {

                // Splits the track from the inner ring to the icon's gap into six steps. Dots sit
                // at steps 0..5, so the last one stops one step short.
                val startingpoint = ((maxRadius-((spaceForDots/2f)+point)) / 6.0)
                val move = startingpoint * x

                val dot = calculatePoint(bgAnchor, (spaceForDots / 2f) + move, newTurn)
                val paint = Paint()
                paint.setColor(Color.WHITE)

                dots.add(dot)
            }

            Icons(drawable, originalPoint, dots)
        }

        icons.forEach {
            if (canvas != null) {
                drawIcon(it.point,itemSize,it.item).draw(canvas)
            }
        }

        // Clears dots from an earlier render so they aren't added twice.
        dots_holder.removeAllViews();
        icons.forEach {
            if (canvas != null) {
                it.dots.forEach {
                    val view = View(activity)
                    view.backgroundDrawable = ContextCompat.getDrawable(activity, R.drawable.cirle)
                    val dpToPx = activity.convertDpToPixel(5f)

                    val params = RelativeLayout.LayoutParams(dpToPx,dpToPx)

                    // Centers the dpToPx-sized dot on its point.
                    params.topMargin = it.y.toInt() - (dpToPx/2)
                    params.leftMargin = it.x.toInt() - (dpToPx/2)

                    view.layoutParams = params;
                    // Kept so updateIcons can animate this dot.
                    it.view = view
                    dots_holder.addView(view)
                }
            }
        };

        if (canvas != null) {
            // Posting is only valid after lockCanvas returned a canvas.
            view.unlockCanvasAndPost(canvas)
        }

    }
    var next: List<Int> = listOf();
    var locks: MutableList<Int> = mutableListOf();

    /**
     * Calling this function will change 1 classi so that the renderer knows that it
     * will need to animate that specific classi.
     */
    fun updateIcons() {
        if(next.isEmpty()) {
            // The range includes icons.size, one past the last icon, so each round has icons.size
            // + 1 picks.
            next = (0..icons.size).toList()
        }

        // Picks without repeating until every index has been drawn once, then the pool is
        // refilled.
        val nextObject = next[Random().nextInt(next.size)]

        next = next.filter { it != nextObject }


        if(locks.contains(nextObject)) {
            return
        }

        locks.add(nextObject)
        // An index with no icon, such as icons.size or any index before render has filled icons,
        // ends the call here.
        val icon = icons.getOrNull(nextObject) ?: return

        var pos = 0;
        // Reversed so the outermost dot starts first: 50 ms, then 150, up to 550 ms for the
        // innermost of six.
        icon.dots.reversed().forEach {
            it.view?.let {view ->
                //Do animation
                val anim = AnimatorSet()

                // Initial delay:
                var delay = 50L + (100L * (pos));

                anim.play(anim(view,"scaleX", 2f, 200, delay))
                        .with(anim(view, "scaleY", 2f, 200, delay))
            }
            pos += 1
        }

        // The lock is held 100 ms per dot, 600 ms for six dots.
        Handler().postDelayed({
            locks.remove(nextObject);
        }, 100L *(icon.dots.size));
    }

    /**
     * This is a simple helper function to easy the animations of dots
     */
    fun anim(view: View,direction: String, size: Float, speed: Long, delay: Long):ObjectAnimator {
        // REVERSE with repeatCount 1 scales to size and back, so each dot takes twice speed, 400
        // ms at 200. Each animator is started here, not by the caller.
        val anim = ObjectAnimator.ofFloat(view, direction, size)
        anim.repeatMode = ObjectAnimator.REVERSE
        anim.repeatCount = 1;
        anim.startDelay = delay;
        anim.setDuration(speed).start()
        return anim;
    }

    /**
     * Simple helper function for calculating two downs from a center
     */
    fun pythagoras(a: Double, b: Double):Double {
        return sqrt(a.pow(2) + b.pow(2))
    }

    /**
     * Returns the drawable of the classi but have it setup for the canvas of to be rendered.
     * This function sets the correct bounds
     */
    fun drawIcon(pos: Point, size: Float, d: BitmapDrawable): Drawable {
        d.setBounds((pos.x-(size/2).toInt()).toInt(),(pos.y-(size/2).toInt()).toInt(), (pos.x+(size/2).toInt()).toInt(), (pos.y+(size/2).toInt()).toInt())
        return d;
    }

    /**
     * This function is used by both the rendering and the movements of the dots, this function
     * will get a new point with a given x and y from a anchor with a give radius and the
     * degrees in radian. ex: 3/2pi
     */
    fun calculatePoint(center: Point, distance: Double, turn: Double): Point {
        // On a canvas y grows downward, so turns between pi and 2pi land above the center.
        val x = distance * cos(turn);
        val y = distance * sin(turn);

        return Point((center.x + x).toFloat(), (center.y + y).toFloat());
    }
}
