package nl.brileto.designtest.utilities.pickers

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.lib.WheelView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.utilities.DateData
import org.joda.time.DateTime

/**
 * A dialog of wheels (options1..options4 in the subclass's view) that picks a date and/or time;
 * OK hands the picked value to [callback].
 */
abstract class AbstractDateTimePicker(val context: Context, val originalValue: DateData, val callback: DateTimePickerSetNewValue) {
    interface DateTimePickerSetNewValue {
        fun setNewValue(newDate: DateData)
    }

    abstract var type: String

    var title = ""
    var lowestValue: DateData? = null
        private set
    var highestValue: DateData? = null
        private set
    var minuteInterval = 1
        private set

    // The day that the first item of the infinite wheel stands for, counted from today
    private var infiniteStart = 0

    abstract fun createView(): View

    abstract fun getDateData(view: View): DateData

    abstract fun updateValues(view: View, currentTime: DateData)

    /** Called when a wheel stops; keeps the value between the lowest and highest value. */
    abstract fun onChange(view: View)

    fun setLowestValue(value: DateData?) {
        lowestValue = value
    }

    fun setHighestValue(value: DateData?) {
        highestValue = value
    }

    fun setMinuteInterval(interval: Int) {
        minuteInterval = interval
    }

    protected fun setOptions(view: View, id: Int, options: List<String>, index: Int) {
        val wheel = view.findByIdAndType<WheelView>(id)
        wheel.adapter = ArrayWheelAdapter(options)
        wheel.currentItem = index
    }

    /** Fills a wheel with days around [index] days from [currentDate], [index] selected. */
    protected fun infiniteScrollUpdater(view: View, id: Int, index: Int, currentDate: DateTime) {
        infiniteStart = index - INFINITE_DAYS
        val days = (0..2 * INFINITE_DAYS).map { currentDate.plusDays(infiniteStart + it).toString("E d MMM yyyy") }
        setOptions(view, id, days, INFINITE_DAYS)
    }

    /** The day picked on the infinite wheel, counted from today. */
    protected fun currentInfiniteIndex(wheel: WheelView): Int = infiniteStart + wheel.currentItem

    open fun show(): AlertDialog {
        val view = createView()
        updateValues(view, originalValue)
        listOf(R.id.options1, R.id.options2, R.id.options3, R.id.options4).forEach {
            view.findViewById<WheelView>(it)?.setOnItemSelectedListener { onChange(view) }
        }
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_ok) { _, _ -> callback.setNewValue(getDateData(view)) }
                .show()
    }

    private companion object {
        const val INFINITE_DAYS = 1000
    }
}
