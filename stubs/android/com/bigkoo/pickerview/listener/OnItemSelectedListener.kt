// Stand-in for bigkoo pickerview's listener (not served): told which item a WheelView settled on.
package com.bigkoo.pickerview.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
