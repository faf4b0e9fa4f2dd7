/*
 * Shows a card with a title, a subtitle, a top-right text, a progress bar and an optional alert,
 * all read from JSON, and opens the card's link on tap. configureView fills in the texts and
 * colours and draws a rounded gradient background. The used part of the bar is sized in onAttach
 * from the holder's width, which is known only after layout. For that reason configureView calls
 * onAttach right away and once more from a global layout listener that removes itself after one
 * pass.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class StampCardWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "");
    val sub_title = obj.getStringWithDefault("sub_title", "");
    val right_top_text = obj.getStringWithDefault("right_top_text", "");
    val used_color = obj.optColor("used_color", AppColor(Color.RED))
    val available_color = obj.optColor("available_color", AppColor(Color.TRANSPARENT));
    val card_color = obj.optColor("background_color", AppColor.grey());
    val text_color = AppColor.white();

    val alert_icon = obj.getStringWithDefault("alert_icon", "md_error");
    val alert_color = obj.optColor("alert_color", AppColor("#000000"));
    val alert_text = obj.getStringWithDefault("alert_text", "");


    /**
     * This is the share of the bar drawn as used, and it falls back to 27 when the key is absent.
     */
    val percentage = obj.optInt("percentage", 27);
    val link = obj.optLink("link");

    override fun viewResourceIdentifier() = R.layout.stamp_card_widget;

    override fun onAttach(view: View) {
        super.onAttach(view);

        // The division is integer arithmetic, so a 400 px holder at 27 percent gives 400 * 27 /
        // 100 = 108 px. Before the holder is laid out its width is 0, so the used part starts with
        // no width.
        val usedWidth = view.findViewById<LinearLayout>(R.id.progress_holder).width * percentage / 100

        (view.findViewById<View>(R.id.progress_used).layoutParams as? LinearLayout.LayoutParams)?.let {
            it.width = usedWidth;
            // Assigning the params again, and not only changing their width, makes the view
            // request a new layout.
            view.findViewById<View>(R.id.progress_used).layoutParams = it;
        }
    }

    override fun configureView(view: View) {
        preloadLink(link);

        view.findViewById<TextView>(R.id.title).text = title;
        view.findViewById<TextView>(R.id.subtitle1).text = sub_title;
        view.findViewById<TextView>(R.id.availability).text = right_top_text;

        // The gradient runs from card_color at the top left to a copy lightened by 80 at the
        // bottom right.
        val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
            card_color.toInt(), card_color.lighten(80).toInt()));
        drawable.cornerRadius = 25f;
        view.findViewById<LinearLayout>(R.id.background_card).setRippleWithDrawable(drawable, AppColor.contrastColor(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Clipping to the outline exists only from API 21. It keeps the card's children inside
            // the rounded corners of the background drawable.
            view.findViewById<LinearLayout>(R.id.background_card).clipToOutline = true;

        // Black at 7 percent alpha darkens the header slightly over whatever card colour lies
        // beneath it.
        val headerColor = AppColor.black().setAlpha(0.07);
        view.findViewById<LinearLayout>(R.id.header).backgroundColor = headerColor.toInt();

        view.findViewById<TextView>(R.id.title).setTextColor(text_color.toInt());
        view.findViewById<TextView>(R.id.subtitle1).setTextColor(text_color.toInt());
        view.findViewById<TextView>(R.id.availability).setTextColor(text_color.toInt());

        view.findViewById<ImageHolder>(R.id.next).setColorFilter(text_color.toInt(), PorterDuff.Mode.SRC_IN);

        view.findViewById<LinearLayout>(R.id.background_card).setOnClickListener {
            openLink(link);
        }

        view.findViewById<LinearLayout>(R.id.progress_holder).backgroundColor = available_color.toInt();
        view.findViewById<View>(R.id.progress_used).backgroundColor = used_color.toInt();

        onAttach(view);
        // Recompute the progress width once the holder has been laid out
        lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener;
        // The listener is declared lateinit first so the lambda can refer to itself. It runs
        // onAttach after the next layout pass and then removes itself, so later layouts leave the
        // bar alone.
        listener = ViewTreeObserver.OnGlobalLayoutListener {
            onAttach(view);
            view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.removeOnGlobalLayoutListener(listener);
        };

        view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.addOnGlobalLayoutListener(listener);

        // Text made only of whitespace counts as no alert and hides the holder.
        if (alert_text.isNotBlank()) {
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility = View.VISIBLE;
            view.findViewById<TextView>(R.id.alert_text).text = alert_text;
            view.findViewById<TextView>(R.id.alert_text).setTextColor(alert_color.toInt());
            view.findViewById<ImageHolder>(R.id.alert_image).setIcon(alert_icon, 50, alert_color.toInt());
        } else {
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility = View.GONE;
        }
    }
}
