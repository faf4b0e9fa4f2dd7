package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.margin

/**
 * Abstractly represents a input particle with title & value render/draw options
 * Subclass for complete UI implementation of a particle
 */
abstract class BaseParticle<T : DataStructureEiInputParticle>(val parent: EiInputWidget, val data: T) {

  fun drawTitle(view: View) {
    view.findViewById<LinearLayout>(R.id.titleHolder).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.title).text = data.title

    view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(parent).toInt())

    // Keeps the data's title style but forces a top margin of 12.
    view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(parent).copy(top_margin = 12))

    view.findViewById<TextView>(R.id.title).setMaxLines(2)
  }

  fun hideTitle(view: View) {
    view.findViewById<LinearLayout>(R.id.titleHolder).visibility = View.GONE
  }

  /**
   * Assumes the value holder sits in a ConstraintLayout. The cast throws otherwise. The params are
   * reassigned so the change takes effect.
   */
  fun removeMarginValueHolder(view: View) {
    view.findViewById<LinearLayout>(R.id.value_holder_linear).apply {
      val params = layoutParams as ConstraintLayout.LayoutParams
      params.margin = 0
      layoutParams = params
    }
  }

  /**
   * Restores 16dp left and right and 6dp bottom with no top margin, undoing
   * removeMarginValueHolder.
   */
  fun resetMarginValue(view: View) {
    view.findViewById<LinearLayout>(R.id.value_holder_linear).apply {
      val params = layoutParams as ConstraintLayout.LayoutParams
      val margin = view.context.convertDpToPixel(16f)
      var bottomMargin = view.context.convertDpToPixel(6f)
      params.setMargins(margin, 0, margin, bottomMargin)
      layoutParams = params
    }
  }


  abstract fun onClick(view: View)
  abstract fun formData(formData: FormData): FormData

  /*
   * Draws the value for this particle
   */
  abstract fun drawValue(view: View)
  /**
   * Decides whether this particle's current value passes its checks.
   */
  abstract fun isValid(): Boolean

  /**
   * Called when the particle is destroyed, so you can destroy farther resources if needed
   */
  open fun onDestroy(view: View) {}

  /*
   * Called when the particle is re-setup, so you can clean up resources like listeners etc
   */
  open fun onReload(view: View) {}

  /**
   * The text color of the parent widget
   */
  fun valueTextColor(): AppColor {
    return AppColor.textColor(parent)
  }

  /**
   * A special color for rendering the value text
   */
  fun getInputTextColor(): AppColor {
    val textColor = AppColor.textColor(parent)
    return textColor.makeDarker(-0.05f)
  }

  /**
   * Replaces the views in the value holder of the input view with inflate.
   * Use this to draw a new value in the readonly/edit view
   */
  fun replaceValueViews(view: View, inflate: View) {
    // All children are removed first, so repeated draws replace the value rather than stacking
    // views.
    view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
    view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(inflate)
  }
}
