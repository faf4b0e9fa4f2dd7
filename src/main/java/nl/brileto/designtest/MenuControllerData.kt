/*
 * Bundles the settings a menu screen is drawn and wired with: colors, labels, icon names, search
 * options, optional callbacks, menu items and a progress value. Each color defaults to an entry of
 * Node.defaultColors, and topBarColor takes the same default as baseColor. The only derived value,
 * statusBarColor, is computed from baseColor on each call.
 */
package nl.brileto.designtest

import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

/**
 * Every parameter has a default, so callers name only what differs; copy keeps the other fields,
 * and equality compares the callbacks too.
 */
data class MenuControllerData(
        val baseColor: AppColor = Node.defaultColors(Node.Colors.BaseColor),
        val topBarColor: AppColor = Node.defaultColors(Node.Colors.BaseColor),
        val backgroundColor: AppColor = Node.defaultColors(Node.Colors.BackgroundColor),
        val contrastColor: AppColor = Node.defaultColors(Node.Colors.ContrastColor),
        val textColor: AppColor = Node.defaultColors(Node.Colors.TextColor),
        val tabHighlight: AppColor = Node.defaultColors(Node.Colors.HighlightColor),
        val tabLowlight: AppColor = Node.defaultColors(Node.Colors.LowlightColor),
        val allow_shadow: Boolean = true,
        val title: String = "",
        val subTitle: String = "",
        val style: String = "small",
        val backIcon: String = "",
        val searchHint: String = "",
        val searchIcon: String = "md-search",
        val clearIcon: String = "md-close",
        val searchText: String = "Zoeken",
        val pageMode: String = "plain",
        val searchEnabled: Boolean = false,
        val backCallback: AlmanCallback<View>? = null,
        val searchQueryCallbackHolder: AlmanCallback<String>? = null,
        val linkHandler: AlmanCallback<Link>? = null,
        val searchButtonClick: AlmanCallback<View>? = null,
        val menuItems: List<MenuIcon> = listOf(),
        val progress: Double = 0.0) {

    /**
     * Not stored, so a copy with a new baseColor gets a matching status bar color.
     */
    fun statusBarColor() =
        baseColor.lighten(80)
}
