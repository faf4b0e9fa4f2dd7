/*
 * Turns the link carried by DepInjection into a share action. The three options are a Facebook app
 * invite, a Facebook link-share dialog, or a plain-text send chooser that can be narrowed to one
 * package. Each method reads the link and activity from dep and tries to show its UI. It then
 * calls handleOnDone(dep) so the caller's completion handling runs after the attempt.
 */
package nl.brileto.designtest.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.facebook.share.model.AppInviteContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.AppInviteDialog
import com.facebook.share.widget.ShareDialog
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.utilities.AlmaLog

class ShareActions {

    fun openInternFacebookAppInvite(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        val site_url = link.site_url
        val image_url = link.image_url

        // canShow reports whether the invite dialog can be presented on this device. When it
        // can't, only a toast is shown and no invite is sent.
        val active = AppInviteDialog.canShow()
        if (active) {
            AppInviteDialog.show(activity, AppInviteContent.Builder()
                    .setApplinkUrl(site_url)
                    .setPreviewImageUrl(image_url)
                    .build())
        } else {
            Toast.makeText(activity, "The facebook invate page was not able to be loaded",
                    Toast.LENGTH_LONG).show()
        }

        // Reached from both branches, so completion handling runs even when the invite dialog was
        // unavailable.
        handleOnDone(dep)
    }

    fun openInternFacebookShare(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment

        var builder = ShareLinkContent.Builder()

        // Each field is set only when the value is non-null and non-empty. Missing link data
        // leaves that part of the share content unset rather than passing an empty Uri or string.
        if (!link.image_url.isNullOrEmpty()) {
            builder = builder.setImageUrl(Uri.parse(link.image_url))
        }
        if (!link.url.isNullOrEmpty()) {
            builder = builder.setContentUrl(Uri.parse(link.url))
        }
        if (!link.content_title.isNullOrEmpty()) {
            builder = builder.setContentTitle(link.content_title)
        }
        if (!link.content_description.isNullOrEmpty()) {
            builder = builder.setContentDescription(link.content_description)
        }

        val shareDialog = ShareDialog(dep.activity)
        // AUTOMATIC leaves it to the Facebook SDK to choose how the dialog is presented.
        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC)

        handleOnDone(dep)
    }

    fun openShareLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, link.message)
        intent.type = "text/plain"
        // A blank filter_package leaves the intent open to any app that handles text/plain.
        // Otherwise only that package can receive it.
        if (!link.filter_package.isBlank()) {
            intent.setPackage(link.filter_package)
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_share)))
        } catch (e: ActivityNotFoundException) {
            // Reaching this catch with a package filter means the targeted app could not handle
            // the intent. Its store page is opened instead, first through the market: scheme and,
            // if no store app handles that, through the web store URL.
            if (!link.filter_package.isBlank()) {
                try {
                    activity.openUrlExternalWithIntent("market://details?id=" + link.filter_package)
                } catch (e: ActivityNotFoundException) {
                    activity.openUrlExternalWithIntent("https://play.google.com/store/apps/details?id=" + link.filter_package)
                }

            } else {
                // Without a package filter there is no app to point the user to, so an error
                // dialog is shown on the page fragment.
                val mess = activity.getString(R.string.app_no_application_found_title)
                page_fragment.showErrorDialogFromString(mess)
            }
        } catch (e: Exception) {
            // Any other failure is only logged, and the method still continues to handleOnDone.
            AlmaLog.e(e)
        }

        handleOnDone(dep)
    }
}
