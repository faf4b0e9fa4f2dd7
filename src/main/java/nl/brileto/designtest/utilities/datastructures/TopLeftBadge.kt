/*
 * Holds a single integer label for a top-left badge.
 */
package nl.brileto.designtest.utilities.datastructures

data class TopLeftBadge(val label: Int)
