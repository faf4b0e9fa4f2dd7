/*
 * Renders a chat-style input row from a JSON object: an emoji-capable text field, an emoji toggle
 * image and a colored circular icon button. The JSON is read once into fields at construction, and
 * configureView pushes those fields into the inflated layout. The button opens the configured link
 * and hides the keyboard. formData reads the text straight from the view, so what gets submitted
 * is whatever the user typed, not the value field.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputChatWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * Key under which formData stores the typed text; when the JSON lacks it, the literal default
     * string becomes the key.
     */
    val submit_name = obj.getStringWithDefault("submit_name", "submit_name is unset")
    /**
     * Only seeds the text field in configureView; typing does not write back to this field.
     */
    var value = obj.getStringWithDefault("value", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")

    val icon_color = obj.optColor("icon_color", AppColor.baseColor(this))
    val icon_graph_color = obj.optColor("icon_graph_color", AppColor.white())
    val icon = obj.optIcon("icon", "md-android")

    val keyboard_type = obj.getStringWithDefault("keyboard_type", "text")
    val multiline = obj.optBoolean("multiline", true)
    val capitalize = obj.optBoolean("capitalize", true)

    val link = obj.optLink("link")

    override fun isSelectable(): Boolean {
        return true;
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_chat_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)

        val btn = view.findViewById(R.id.icon_background) as LinearLayout
        // The second color is icon_color with its alpha halved, so it is derived here rather than
        // read from the JSON.
        btn.setColoredCircleButton(icon_color, icon_color.halfAlpha())

        val graph = view.findViewById(R.id.icon_graph) as ImageHolder
        graph.setIcon(icon, 50, icon_graph_color)


        (view.findViewById(R.id.editText) as EmojiconEditText).setText(value)
        (view.findViewById(R.id.editText) as EmojiconEditText).setHint(placeholder)

        val input = view.findViewById(R.id.editText) as EmojiconEditText
        input.setKeyboardType(keyboard_type, multiline, capitalize)

        // The popup is bound to the same edit text and to the emoji_icon_image view that toggles
        // it.
        val popup = EmojIconActions(this.activity, view, view.findViewById(R.id.editText) as EmojiconEditText, view.findViewById(R.id.emoji_icon_image) as ImageView)
        // post runs the block later on the UI thread rather than inside configureView; the popup
        // is shown and then closed at once, so it ends up hidden.
        view.post {
            popup.ShowEmojIcon()
            popup.closeEmojIcon()
        }

        (view.findViewById(R.id.icon_background) as LinearLayout).setOnClickListener {
            openLink(link)
            activity?.hideKeyboard()
        }
    }

    override fun formData(): FormData {
        val formData = super.formData()
        // Falls back to an empty string when the view or its text is null, so submit_name is
        // always present in the returned data.
        formData.put(submit_name, view?.findViewById<EmojiconEditText>(R.id.editText)?.text?.toString() ?: "")
        return formData
    }

}
