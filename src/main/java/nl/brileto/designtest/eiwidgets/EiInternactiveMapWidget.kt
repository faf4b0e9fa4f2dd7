/*
 * Shows a map image loaded from a URL in a zoomable view, draws polygon shapes onto it, zooms to
 * highlighted shapes and opens a bottom sheet when a shape is tapped. All shape coordinates are
 * percentages of the image or view size, so every method scales them by size/100 before drawing or
 * comparing. configureView starts a Glide preload and hands the view and this widget to
 * EiInternactiveMapWidgetImageLoadListener. Tap handling runs rayTraceClickLocation to turn a
 * touch into percentages, then checkClickLocation, which hit-tests shapes in list order.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.Pair
import kotlin.math.max

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInteractiveMapCoordinate
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInteractiveMapShape
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInternactiveMapWidget
import nl.brileto.designtest.elements.ZoomageView
import nl.brileto.designtest.extensions.convertSptoPixels
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.FullscreenWidget

import org.json.JSONObject

class EiInternactiveMapWidget(val obj: JSONObject, parent: Node): Widget(obj,parent), FullscreenWidget {
    val data = DataStructureEiInternactiveMapWidget(obj)

    override fun onFullscreenResize(width: Int, height: Int, view: View) {
        super<FullscreenWidget>.onFullscreenResize(width, height, view)
    }

    override fun configureView(view: View) {
        // Stops the parent from intercepting touches so pan and zoom gestures reach the zoom view;
        // returning false leaves the event unconsumed so the view still handles it.
        view.findViewById<ZoomageView>(R.id.myZoomageView).setOnTouchListener { v,m ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // activity!! throws if the widget has no activity; preload only fetches the bitmap, and
        // the result reaches this code through the listener, with a 20000 ms timeout.
        Glide.with(activity!!)
                .asBitmap()
                .load(data.url)
                .timeout(20000)
                .listener(EiInternactiveMapWidgetImageLoadListener(view, this))
                .preload()
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_internactive_map_widget
    }

    /**
     * Axis-aligned bounding box of a polygon; the !! calls throw on an empty coordinate list.
     */
    class Bounds(list:List<DataStructureEiInteractiveMapCoordinate>){
        val xs = list.map { it.x }
        val ys = list.map { it.y }

        val minx = xs.minByOrNull { it }!!
        val maxx = xs.maxByOrNull { it }!!
        val miny = ys.minByOrNull { it }!!
        val maxy = ys.maxByOrNull { it }!!
    }
    /**
     * Converts a percentage to pixels, e.g. width 800 and dx 25 give 200f.
     */
    private fun xScale(size: Pair<Double,Double>, dx: Double) = ((size.first/100)*dx).toFloat()
    private fun yScale(size: Pair<Double,Double>, dy: Double) = ((size.second/100)*dy).toFloat()

    /**
     * Each highlighted shape starts its own animation toward a matrix that fits its padded
     * bounding box into the view, with CENTER keeping the aspect ratio.
     */
    internal fun zoomIntoHighlighedShapes(size: Pair<Double,Double>, view: View){
        data.shapes.filter { it.highlight == true }.forEach { shape ->
            val shapebounds = Bounds(shape.polygonCoordinates)
            val matrix = Matrix()
            val xdiff = 0f + xScale(size,shapebounds.maxx-shapebounds.minx)
            // If the shape is narrower than a third of the view, half the shortfall pads each
            // side: view width 900 and xdiff 200 give enlarge 100 and padding 50, a 300 px wide
            // box; otherwise padding is 10.
            val enlarge = max(view.width/3f,xdiff) - xdiff
            val padding: Float = if (enlarge > 0) enlarge / 2 else 10f
            AlmaLog.d("PADDDING $padding")
            matrix.setRectToRect(
                RectF(
                    xScale(size,shapebounds.minx)-padding,
                    yScale(size, shapebounds.miny)-padding,
                    xScale(size,shapebounds.maxx)+padding,
                    yScale(size, shapebounds.maxy)+padding),
                RectF(0f,0f,view.width*1f,view.height*1f),
                Matrix.ScaleToFit.CENTER)
            view.findViewById<ZoomageView>(R.id.myZoomageView).animateScaleAndTranslationToMatrix(matrix, 600)
            AlmaLog.d("HIGHLIGHT ${shapebounds} $size ${view.width}x${view.height} $matrix")
        }
    }

    /**
     * Coordinates are percentages; the cheap bounding-box test runs before the polygon test, and
     * the inline forEachIndexed lets return leave the method after the first matching shape.
     */
    internal fun checkClickLocation(xlocation: Double, ylocation: Double, view: View) {
        data.shapes.forEachIndexed { index, shape ->
            val shapebounds = Bounds(shape.polygonCoordinates)

            if (
                xlocation <= shapebounds.maxx && shapebounds.minx <= xlocation &&
                ylocation <= shapebounds.maxy && shapebounds.miny <= ylocation &&
                isInPolygon(shape.polygonCoordinates, xlocation, ylocation)
            ){
                openPopup(view,data.shapes[index])
                return
            }
        }
    }

    // Whether the point lies inside the polygon, by the even-odd rule the shapes are drawn with
    private fun isInPolygon(list: List<DataStructureEiInteractiveMapCoordinate>, x: Double, y: Double): Boolean {
        var inside = false
        list.forEachIndexed { i, a ->
            val b = list[(i + list.size - 1) % list.size]
            // Casts a ray toward +x from the point and toggles on each edge it crosses; the
            // straddle test guarantees b.y differs from a.y, so there is no division by zero. For
            // square (0,0)-(10,10) and point (5,5), only the edge at x=10 lies right of the point,
            // so it toggles once and returns true.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside
        }
        return inside
    }

    private fun openPopup(view: View, item: DataStructureEiInteractiveMapShape) {
        // Shapes with no title, description or link open nothing.
        if (!isNotEmpty(item)) { return }
        // Posting defers building the dialog until the current touch event has been handled.
        view.findViewById<ZoomageView>(R.id.myZoomageView).post {
            val dialog = BottomSheetDialog(view.context)
            val contentView = view.context.inflate(R.layout.interactive_map_bottomsheet)

            contentView.findViewById<TextView>(R.id.title).text = item.title
            contentView.findViewById<TextView>(R.id.description).text = item.description

            if (item.title.isBlank()) {
                contentView.findViewById<TextView>(R.id.title).visibility = View.GONE
            }
            if (item.description.isBlank()) {
                contentView.findViewById<TextView>(R.id.description).visibility = View.GONE
            }
            if (item.link.isDefined()) {
                contentView.findViewById<Button>(R.id.continue_button).visibility = View.VISIBLE
                // Falls back to the app's string resource when the widget has no button title.
                contentView.findViewById<Button>(R.id.continue_button).text =
                    if (!data.buttonTitle.isBlank()) data.buttonTitle else view.context.getString(R.string.app_go_to_page)
                contentView.findViewById<Button>(R.id.continue_button).setOnClickListener {
                    // The dialog is dismissed before the link opens.
                    dialog.dismiss()
                    AlmaLog.d("ZOOOMING")
                    openLink(item.link)
                }
            } else {
                contentView.findViewById<Button>(R.id.continue_button).visibility = View.GONE
            }

            dialog.setContentView(contentView)
            dialog.show()
        }
    }

    // Maps a touch on the transformed image back to a position in percent of the view size
    internal fun rayTraceClickLocation(matrix: FloatArray, motion: MotionEvent, viewWidth: Double, viewHeight: Double): Pair<Double,Double>{
        // The array follows the Matrix value layout, [0] and [4] being scale and [2] and [5]
        // translation; inverting x' = sx*x + tx gives x = (x' - tx)/sx, ignoring skew. Scale 2,
        // translate -100 and touch 300 give 200, which is 25 percent of width 800.
        val xlocation = (-matrix[2]/matrix[0] + (motion.x)/matrix[0]).toDouble()
        val ylocation = (-matrix[5]/matrix[4] + (motion.y)/matrix[4]).toDouble()
        val xlocationRel = ((xlocation)/viewWidth)*100
        val ylocationRel = ((ylocation)/viewHeight)*100
        return Pair(xlocationRel,ylocationRel)
    }

    /**
     * Draws on the given bitmap through a Canvas, which needs the bitmap to be mutable. When any
     * shape is highlighted, highlighted shapes use their border color (red by default) and all
     * others are dimmed black with a white stroke; otherwise each shape uses its own colors.
     */
    internal fun drawShapesOnBitmap(width: Float, height: Float, bitmap: Bitmap) {
        val canvas = Canvas(bitmap)

        val anyhighlighted: Boolean = data.shapes.any { it.highlight }

        data.shapes.forEach { shape ->
            var fillcolor: AppColor
            var strokecolor: AppColor
            if(anyhighlighted){
                if (shape.highlight){
                    strokecolor = AppColor(shape.borderColor?.toInt() ?: Color.RED)
                    strokecolor.alpha = 178
                    fillcolor = strokecolor
                    fillcolor.alpha = 178
                } else {
                    strokecolor = AppColor(Color.WHITE)
                    fillcolor= AppColor(Color.BLACK)
                    fillcolor.alpha = 76
                    strokecolor.alpha = 178
                }
            } else {
                // Default color for shapes that have no background color.
                val color = shape.backgroundColor?.toInt() ?: Color.parseColor("#99ff0000")
                strokecolor = AppColor(shape.borderColor?.toInt() ?: color)
                fillcolor= AppColor(color)
                fillcolor.alpha = 76
                strokecolor.alpha = 178
            }

            val path = Path()
            // Even-odd fill matches the rule isInPolygon uses for hit-testing.
            path.setFillType(Path.FillType.EVEN_ODD)
            shape.polygonCoordinates.forEachIndexed { index, item ->
                val xa = (width / 100f) * item.x
                val ya = (height / 100f) * item.y
                if (index == 0) {
                    path.moveTo(xa.toFloat(), ya.toFloat())
                } else {
                    path.lineTo(xa.toFloat(), ya.toFloat())
                }
            }
            path.close()

            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            backgroundPaint.color = fillcolor.toInt()
            backgroundPaint.style = Paint.Style.FILL
            backgroundPaint.isAntiAlias = true

            canvas.drawPath(path, backgroundPaint)

            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            borderPaint.strokeWidth = 2f
            borderPaint.color = strokecolor.toInt()
            borderPaint.style = Paint.Style.STROKE
            borderPaint.isAntiAlias = true

            canvas.drawPath(path, borderPaint)


            // The label sits at the average of the vertices, not the true centroid.
            val xm = shape.polygonCoordinates.map { it.x }.average()
            val ym = shape.polygonCoordinates.map { it.y }.average()
            val txtbound = Rect()
            val txtpaint =  Paint(Paint.ANTI_ALIAS_FLAG)
            // Falls back to 30 px when there is no activity to convert sp.
            txtpaint.textSize = activity?.convertSptoPixels(12f)?:30f;
            txtpaint.color = (shape.borderColor?.toInt() ?: Color.WHITE)
            txtpaint.style = Paint.Style.FILL;
            txtpaint.isAntiAlias = true;
            txtpaint.getTextBounds(shape.label,0,shape.label.length,txtbound)
            val xor = txtbound.width()/2f
            val yor = txtbound.height()/2f

            // drawText takes a baseline, so half the text width is subtracted and half its height
            // added to center the label on the point.
            canvas.drawText(shape.label, (width/100f)*xm.toFloat()-xor, (height/100f)*ym.toFloat()+yor, txtpaint)
        }
    }


    /**
     * Decides whether a tapped shape has anything to show in the popup.
     */
    private fun isNotEmpty(shape: DataStructureEiInteractiveMapShape): Boolean {
        return shape.title.isNotEmpty() || shape.description.isNotEmpty() || shape.link.isDefined()
    }
}
