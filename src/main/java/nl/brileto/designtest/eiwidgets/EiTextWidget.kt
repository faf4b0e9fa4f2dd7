/*
 * Renders the parsed text in one of two ways. Plain text goes into a TextView; text that contains
 * <, > or & is treated as HTML and shown in a WebView. Only one of the two views is visible at a
 * time. Both paths take their text colour from the widget style or, when the style sets none, from
 * the app's text colour.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiTextWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Plain text, or HTML in a WebView whose links open through the app, like TextFieldWidget
 */
class EiTextWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiTextWidget(obj)

    override fun configureView(view: View) {
        val style = data.text_style(this)
        val textColor = style.text_color ?: AppColor.textColor(this)
        val webView = view.findViewById<WebView>(R.id.webView)
        val textView = view.findViewById<TextView>(R.id.textView)

        if (data.text.contains(Regex("[<>&]"))) {
            // Masking with 0xFFFFFF drops the alpha, so a colour of 0xFF336699 becomes "#336699"
            // in the CSS.
            val stylesheet = "<style>body{padding:0;margin:0;color:${String.format("#%06X", 0xFFFFFF and textColor.toInt())};}</style>"
            webView.loadDataWithBaseURL(null, stylesheet + data.text, "text/html", "utf-8", null)
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from loading the URL itself; the link goes
                // through openLink instead.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    openLink(Link.applyString(url))
                    return true
                }
            }
            // Both visibilities are set on every call, so a reused view shows only the matching
            // one.
            textView.visibility = View.GONE
            webView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.VISIBLE
            webView.visibility = View.GONE
            textView.text = data.text
            textView.setTextColor(textColor.toInt())
            textView.setWidgetStyle(style)
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_text_widget
}
