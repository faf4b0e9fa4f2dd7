/*
 * Builds the four onboarding slides in order, each pairing a localized title and message with a
 * drawable and the same light background color.
 */
package nl.brileto.designtest

import android.content.Context

import nl.brileto.designtest.utilities.AppColor

object LoginPagesList {
    /**
     * A new list is built on each call, so the strings follow the given context's locale; index 0
     * uses the onboarding_client_0 strings and onboarding0, up to index 3.
     */
    fun getList(context: Context) = listOf(
            LoginPagesList.Slide(title = context.getString(R.string.onboarding_client_0_title),
                    text = context.getString(R.string.onboarding_client_0_message),
                    image = R.drawable.onboarding0, background = AppColor("#f9f9ff")),
            LoginPagesList.Slide(title = context.getString(R.string.onboarding_client_1_title),
                    text = context.getString(R.string.onboarding_client_1_message),
                    image = R.drawable.onboarding1, background = AppColor("#f9f9ff")),
            LoginPagesList.Slide(title = context.getString(R.string.onboarding_client_2_title),
                    text = context.getString(R.string.onboarding_client_2_message),
                    image = R.drawable.onboarding2, background = AppColor("#f9f9ff")),
            LoginPagesList.Slide(title = context.getString(R.string.onboarding_client_3_title),
                    text = context.getString(R.string.onboarding_client_3_message),
                    image = R.drawable.onboarding3, background = AppColor("#f9f9ff")))


    /**
     * image holds a drawable resource id.
     */
    data class Slide(val title: String,
                     val text: String,
                     val image: Int,
                     val background: AppColor)

}
