/*
 * Displays a photo album tile from a JSON object. The tile shows a background image, the album
 * name and a subtitle built from the date and the photo count. It also has a button whose icon is
 * tinted white over a background in the node's contrast colour. A separate layer gives ripple
 * feedback on touch, and selecting the tile opens link, which configureView preloads.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.photo_album_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setLabelOrHide
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class PhotoAlbumWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.photo_album_widget
    }

    val name: String = obj.getStringWithDefault("name", "???")
    val icon: String = obj.getStringWithDefault("icon", "")
    val date: String = obj.getStringWithDefault("date", "")
    /**
     * Stored as text because it is only used inside the subtitle; a missing count shows as "0".
     */
    val count: String = obj.optInt("count", 0).toString()
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink( "link")
    val mask: Boolean = obj.optBoolean("mask", true)

    override fun configureView(view: View) {


        preloadLink(link)

        view.setBackgroundColor(Color.TRANSPARENT)

        view.backgroundAlbumView.setImage(image)

        view.titleLabel.setLabelOrHide(name, AppColor.white())
        // With an empty date and a count of 0 the text is " - (0)", so this label always has text.
        view.subtitleLabel.setLabelOrHide(date + " - (" + count + ")", AppColor.white())


        // The ripple uses a transparent base and the node's contrast colour. It is set on the
        // separate ripple_effect layer, because the root background was made transparent above.
        val adaptiveRippleDrawable: Drawable = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Node.Colors.ContrastColor))
        view.findByIdAndType<RelativeLayout>(R.id.ripple_effect).background = adaptiveRippleDrawable

        view.nextAlbumButton.setGradientBackgroundColor(AppColor.contrastColor(this))
        view.nextAlbumButtonLabel.setIcon(icon, 10, AppColor.white().toInt())

    }

    /**
     * The base selection handling runs before the album link is opened.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }
}
