// Stand-in for SuperNova-Emoji's EmojIconActions (not served): the emoji button toggles a popup of emoji that types into the edit text.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(context: Context?, private val rootView: View, private val editText: EmojiconEditText, private val emojiButton: ImageView) {
    private val context = context ?: rootView.context
    private var popup: PopupWindow? = null

    // Makes the emoji button open and close the popup
    fun ShowEmojIcon() {
        emojiButton.setOnClickListener { if (popup?.isShowing == true) closeEmojIcon() else open() }
    }

    fun closeEmojIcon() {
        popup?.dismiss()
    }

    private fun open() {
        // This stub offers only the emoticons block, U+1F600 to U+1F64F, in one grid, unlike
        // SuperNova-Emoji, whose popup has category tabs.
        val emoji = (0x1F600..0x1F64F).map { String(Character.toChars(it)) }
        val grid = GridView(context).apply {
            numColumns = 8
            setBackgroundColor(0xFFEEEEEE.toInt())
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, emoji)
            setOnItemClickListener { _, _, position, _ ->
                editText.text?.insert(editText.selectionStart.coerceAtLeast(0), emoji[position])
            }
        }
        // The popup height is fixed at 250 dp here, while SuperNova-Emoji sizes its popup to the
        // keyboard.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, context.resources.displayMetrics).toInt()
        popup = PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height).apply { showAtLocation(rootView, Gravity.BOTTOM, 0, 0) }
    }
}
