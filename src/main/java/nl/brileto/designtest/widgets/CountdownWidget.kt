/*
 * Shows a countdown built from a JSON object with a title, subtitle, text, image, optional link
 * and a starting number of seconds. configureView fills the labels and colours, then starts a
 * Timer whose task runs on a background thread, lowers the shared secondsRemaining and posts label
 * updates to the UI thread through the activity. When the count reaches zero, the link is opened
 * once, ended is set and the timer is cancelled. onDestroy also cancels the timer.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import java.util.Timer
import java.util.TimerTask
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class CountdownWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int = R.layout.countdown_widget

    val title : String = obj.getStringWithDefault("title","???")
    val subtitle : String = obj.getStringWithDefault("sub_title","???")
    val text : String = obj.getStringWithDefault("text","???")
    val link : Link? = obj.optLink("link")
    val image : String = obj.optString("image","")

    /**
     * Starts at 60 when "seconds_left" is missing or can't be read as an int.
     */
    var secondsRemaining = obj.optInt("seconds_left", 60)

    var timer : Timer? = null
    /**
     * Once true, the count stops dropping and openLink is not called again.
     */
    var ended = false

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.image).apply {
            setImage(this@CountdownWidget.image)
        }

        view.configureLabel(com.letsgetdigital.app2657.R.id.titleLabel, title, colorWithName(Colors.TextColor).toInt())
        view.configureLabel(com.letsgetdigital.app2657.R.id.subtitleLabel, subtitle, colorWithName(Colors.TextColor).toInt())
        view.configureLabel(com.letsgetdigital.app2657.R.id.textLabel, text, colorWithName(Colors.TextColor).toInt())


        view.findByIdAndType<LinearLayout>(R.id.countdownBox).apply {
            setBackgroundColor(colorWithName(Colors.BaseColor).toInt())
        }

        // These placeholder digits are replaced on the first tick, which runs right after
        // scheduling.
        view.configureLabel(R.id.daysValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())

        view.configureLabel(R.id.daysLabel, "DAGEN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursLabel, "UREN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesLabel, "MINUTEN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsLabel, "SECONDEN", colorWithName(Colors.ContrastColor).toInt())

        // Cancels any timer from an earlier configureView call, so two tasks never lower the count
        // at the same time.
        timer?.cancel()

        // Ticks once per second, refreshes the labels and opens the link once the countdown runs out
        class NewTimerTask(private val view: View) : TimerTask() {
            override fun run() {
                if (!ended) secondsRemaining -= 1
                activity?.runOnUiThread {
                    // The seconds are split into days, hours, minutes and seconds, e.g. 93784
                    // gives 1, 2, 3 and 4.
                    view.configureLabel(R.id.daysValueLabel, (secondsRemaining / 60 / 60 / 24).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.hoursValueLabel, (secondsRemaining / 60 / 60 % 24).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.minutesValueLabel, (secondsRemaining / 60 % 60).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.secondsValueLabel, (secondsRemaining % 60).toString(), colorWithName(Colors.ContrastColor).toInt())
                }

                // This check runs on the timer thread, so the UI block below may be posted more
                // than once before ended is set. The !ended guard keeps openLink to a single call.
                if (secondsRemaining <= 0) {
                    activity?.runOnUiThread {
                        if (!ended) this@CountdownWidget.openLink(this@CountdownWidget.link)
                        ended = true
                        timer?.cancel()
                        timer = null
                    }
                }
            }
        }

        val task = NewTimerTask(view)

        timer = Timer()
        // With no initial delay, the first run lowers the count at once, so seconds_left 60 first
        // shows 59.
        timer?.scheduleAtFixedRate(task, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }
}
