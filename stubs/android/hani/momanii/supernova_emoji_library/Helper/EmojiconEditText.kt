// Stand-in for SuperNova-Emoji's EmojiconEditText (not served): an EditText; emoji are plain text in it.
package hani.momanii.supernova_emoji_library.Helper

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EmojiconEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
