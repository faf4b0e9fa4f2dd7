package nl.brileto.designtest.eiwidgets

// Orders values by their length (end - start)
class EiTimetableWidgetValueLengthComparator : Comparator<EiTimetableWidget.Value> {
    /**
     * Shorter values sort first, and equal lengths compare as 0.
     */
    override fun compare(first: EiTimetableWidget.Value, second: EiTimetableWidget.Value): Int {
        return compareValues(first.end - first.start, second.end - second.start)
    }
}
