/*
 * Shows a widget's text either as plain text or, when it contains markup characters, as HTML in a
 * web view. configureView picks one of the two views from the layout, fills it and hides the
 * other. The HTML path puts a stylesheet coloured with the node's text colour in front of the
 * text, widens large images through fixBigImages, and sends any link the page tries to follow to
 * the widget's own link handling.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class TextFieldWidget(obj: JSONObject, parent: Node): Widget(obj, parent) {
    /**
     * Removes the page's default body padding and margin and sets the body text colour, so HTML
     * text matches the plain TextView path.
     */
    val stylesheet: String = """
    <style>
        body {
        padding:0;
        margin:0;
            color: ${colorToHtml(colorWithName(Node.Colors.TextColor).toInt())};
        }
    </style>
    """
    val text: String = obj.getStringWithDefault("text", "???")

    /**
     * Drops the alpha byte and prints the low 24 bits as six uppercase hex digits, e.g. 0xFF336699
     * (a negative Int) becomes "#336699".
     */
    fun colorToHtml(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.text_field_widget
    }

    override fun configureView(view: View) {
        val HTML_REGEX = Regex("[<>&]")

        // Any of <, > or & sends the text down the HTML path.
        if (text.contains(HTML_REGEX)) {
            val fixed_text = fixBigImages()
            view.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, stylesheet + fixed_text, "text/html", "utf-8", null)
            view.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
            view.findViewById<WebView>(R.id.webView).getSettings().setDefaultFontSize(14);
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
            view.findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
                // Returning true stops the web view from loading the URL itself, so every followed
                // link goes through Link.applyString and openLink.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val link = Link.applyString(url)
                    openLink(link)
                    return true
                }
            })

            view.findViewById<TextView>(R.id.textView).visibility = View.GONE
            view.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
            view.findViewById<WebView>(R.id.webView).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView).text = text
            view.findViewById<TextView>(R.id.textView).setTextColor(colorWithName(Node.Colors.TextColor).toInt())
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        }
    }

    /**
     * Wraps each img tag whose width attribute parses above 700 in an intern-photo link and sets
     * its width to 100%, e.g. <img src='a.jpg' width='800'> becomes <a
     * href='intern-photo:a.jpg'><img src='a.jpg' width='100%' /></a>; tags with no width, a
     * non-numeric width or a width of 700 or less are kept.
     */
    private fun fixBigImages(): String {
        val regex = """<img.*?src=['"](.*?)['"].*?/?>""".toRegex()
        var returnValue = text
        for (result in regex.findAll(text)) {
            val fullReplace = result.groups[0]?.value ?: ""
            val imageUrl = result.groups[1]?.value ?: ""
            var width = 0
            try {
                width = """width=['"](.*?)['"]""".toRegex().find(fullReplace)?.groups?.get(1)?.value?.toInt() ?: 0
            } catch (err: NumberFormatException) {
                // a non-numeric width is treated as 0
            }
            if (width > 700) {
                val replaceString = "<a href='intern-photo:$imageUrl'><img src='$imageUrl' width='100%' /></a>"
                returnValue = returnValue.replace(fullReplace, replaceString, ignoreCase = false)
            }
        }
        return returnValue
    }
}
