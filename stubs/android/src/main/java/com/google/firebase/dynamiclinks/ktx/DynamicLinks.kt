// Stand-in for the Firebase Dynamic Links Kotlin extensions (com.google.firebase.dynamiclinks.ktx),
// which no registry reachable here serves: only the members this app calls. The short-link service
// can't be had, so shortLinkAsync answers at once with the LONG form of the link built from the
// builder's parts.
package com.google.firebase.dynamiclinks.ktx

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

/** The default FirebaseDynamicLinks instance. */
val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

/**
 * What the shortLinkAsync block sets. DynamicLink.Builder has setters only, so Kotlin gives it no
 * `link = ...` properties; this scope forwards each assignment to [builder].
 */
class DynamicLinkBuilderScope internal constructor(val builder: DynamicLink.Builder) {
    var link: Uri? = null
        set(value) {
            field = value
            if (value != null) builder.setLink(value)
        }

    var domainUriPrefix: String? = null
        set(value) {
            field = value
            if (value != null) builder.setDomainUriPrefix(value)
        }
}

/**
 * A link built from what [init] sets. The Task is already complete: its ShortDynamicLink's
 * shortLink is the long link (builder.buildDynamicLink().uri) and its previewLink is null; if the
 * parts don't make a link (no domain prefix, say) the Task fails with that exception.
 */
fun FirebaseDynamicLinks.shortLinkAsync(init: DynamicLinkBuilderScope.() -> Unit): Task<ShortDynamicLink> {
    val scope = DynamicLinkBuilderScope(createDynamicLink())
    scope.init()
    val longLink: Uri = try {
        scope.builder.buildDynamicLink().uri
    } catch (e: Exception) {
        return Tasks.forException(e)
    }
    return Tasks.forResult(LongFormLink(longLink))
}

private class LongFormLink(private val link: Uri) : ShortDynamicLink {
    override fun getShortLink(): Uri = link
    override fun getPreviewLink(): Uri? = null
}

operator fun ShortDynamicLink.component1(): Uri? = shortLink

operator fun ShortDynamicLink.component2(): Uri? = previewLink
