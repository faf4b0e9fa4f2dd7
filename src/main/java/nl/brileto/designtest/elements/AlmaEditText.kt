package nl.brileto.designtest.elements

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.TextTypeFormatters

open class AlmaEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

  // The listener attached previously
  private var previousWatcher: TextWatcher? = null

  // The listener attached currently
  var prefix_postfix_watcher: TextWatcher? = null

  // The type of format this textfield has
  var formatType = ""
    private set

  var formatName = ""
    private set

  // The current value of this field it's value that we will submit
  var submitValue = ""
    private set


  /**
   * Register an onChange listener and make sure we have only one listener attached
   */
  fun setSingleOnChangeListener(watcher: TextWatcher) {
    // Only the watcher set here is replaced; the format watcher is tracked separately and stays
    // attached.
    previousWatcher?.let { removeTextChangedListener(it) }
    addTextChangedListener(watcher)
    previousWatcher = watcher
  }

  /**
   * Set the format of the textfield
   * The previously attached format watcher is replaced by a new one that reformats the text
   * and keeps track of the last handled text to avoid reacting to its own changes
   */
  fun setFormatType(formatName: String, formatType: String) {
    this.formatName = formatName
    this.formatType = formatType
    prefix_postfix_watcher?.let { removeTextChangedListener(it) }
    prefix_postfix_watcher = object : TextWatcher {
      var ignoreRecursion = ""

      // Do Nothing
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      // Do Nothing
      override fun onTextChanged(newTextContents: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        val old_text_content = text.toString()
        val format = TextTypeFormatters().parseValue(formatType, old_text_content, formatName)
        // Text identical to the last handled text is skipped, and so is any result whose
        // submitValue is "0.0"; nothing is submitted or reformatted then.
        if (ignoreRecursion != old_text_content && format.submitValue != "0.0") {
          ignoreRecursion = old_text_content

          // Remember where the cursor was
          // We will use this to restore the cursor to its past position
          val selectionStart = selectionStart

          // Store the value of our field that will be submitted
          submitValue = format.submitValue
          if (format.shouldChangeSelection) {
            val selectionRange = getRangeOfNumber(format.formatted_string)
            if (!format.postfix_sign.isBlank()) {
              // The postfix goes right after the number. For example, "12,50" with range (0,5) and
              // postfix "%" gives "12,50%" with the cursor at 6.
              val nextString = format.formatted_string.substring(0, selectionRange.second) + format.postfix_sign + format.formatted_string.substring(selectionRange.second)
              // Deferred until after this callback returns. The new text fires this watcher again.
              post {
                setText(nextString)
                setSelection(selectionRange.second + 1)
              }
            } else {
              post {
                setText(format.formatted_string)
                if (format.should_selectAll) {
                  setSelection(selectionRange.first, selectionRange.second)
                } else {
                  // Clamp the old cursor into the number's range. For range (4,9), cursor 0
                  // becomes 4 and cursor 12 becomes 9.
                  val selectionAmount = Math.max(selectionStart, selectionRange.first)
                  val lowestSelect = Math.min(selectionAmount, selectionRange.second)
                  setSelection(lowestSelect)
                }
              }
            }
          }
        }
      }
    }
    addTextChangedListener(prefix_postfix_watcher)
  }


  // Get a range of the number contained within the inputstring
  private fun getRangeOfNumber(string: String): Pair<Int, Int> {
    val regex = "[\\d., ]+".toRegex()
    val matchResult = regex.find(string)
    if (matchResult != null && matchResult.groups[0] != null) {
      val matchGroup = matchResult.groups[0]
      val matchRange = matchGroup?.range
      if (matchRange != null) {
        AlmaLog.d("FoundMatch ${matchRange.first} -> ${matchRange.last}")
        // End is exclusive. For "EUR 12,50" the match " 12,50" is 3..8, giving (3,9).
        return Pair(matchRange.first, matchRange.last + 1)
      }
    }
    // With no digits, the whole string counts as the number.
    return Pair(0, string.length)
  }
}
