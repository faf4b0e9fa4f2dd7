// Stand-in for bigkoo pickerview's wheel adapters (not served): the items a WheelView shows.
package com.bigkoo.pickerview.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T
}

class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount() = items.size
    override fun getItem(index: Int) = items[index]
}
