/*
 * Wraps an Activity in a data class, so events compare by their activity.
 */
package nl.brileto.designtest.utilities.events

import android.app.Activity

data class OnResume(val activity: Activity)
