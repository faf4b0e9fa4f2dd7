package nl.brileto.designtest.extensions

import nl.brileto.designtest.utilities.AppColor

/**
 * To create a button that can be applied anywhere
 */
data class ButtonObject(
    val text: String, val leftIcon: String? = null, val rightIcon: String? = null, val fontSize: Float? = null,
    val backgroundColor : AppColor = AppColor.grey(), val textColor : AppColor = AppColor.black(),
    val borderWidth: Int = 0, val borderColor: AppColor = AppColor.black(), val borderRadius: Int = 0,
    val minHeightDp: Float? = null
)
