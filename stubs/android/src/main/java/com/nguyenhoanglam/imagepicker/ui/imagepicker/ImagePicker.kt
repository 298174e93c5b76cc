// Stand-in for the image picker library (com.nguyenhoanglam.imagepicker), which no registry
// reachable here serves: only the members this app calls. This file: ImagePicker.with(activity)
// ... .start(), shouldHandleResult and getImages. Instead of its own gallery screen it asks the
// system picker (ACTION_GET_CONTENT, image/*) for a result, and turns the returned URIs into
// Images with readable file paths (content:// streams are copied into the app's cache dir).
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import com.nguyenhoanglam.imagepicker.model.Config
import com.nguyenhoanglam.imagepicker.model.Image
import java.io.File

object ImagePicker {

    /** Request code used when the caller sets none. */
    private const val DEFAULT_REQUEST_CODE = 100

    /** The application context and settings of the last start(), needed when the result comes. */
    private var appContext: Context? = null
    private var lastConfig: Config? = null

    @JvmStatic
    fun with(activity: Activity): Builder = Builder(activity)

    class Builder internal constructor(private val activity: Activity) {
        private var folderMode = false
        private var folderTitle: String? = null
        private var rootDirectoryName: String? = null
        private var directoryName: String? = null
        private var multipleMode = false
        private var showNumberIndicator = false
        private var maxSize = Int.MAX_VALUE
        private var limitMessage: String? = null
        private var selectedImages: ArrayList<Image> = ArrayList()
        private var requestCode = DEFAULT_REQUEST_CODE

        fun setFolderMode(folderMode: Boolean): Builder = apply { this.folderMode = folderMode }
        fun setFolderTitle(title: String?): Builder = apply { folderTitle = title }
        fun setRootDirectoryName(name: String?): Builder = apply { rootDirectoryName = name }
        fun setDirectoryName(name: String?): Builder = apply { directoryName = name }
        fun setMultipleMode(multipleMode: Boolean): Builder = apply { this.multipleMode = multipleMode }
        fun setShowNumberIndicator(show: Boolean): Builder = apply { showNumberIndicator = show }
        fun setMaxSize(maxSize: Int): Builder = apply { this.maxSize = maxSize }
        fun setLimitMessage(message: String?): Builder = apply { limitMessage = message }
        fun setSelectedImages(images: ArrayList<Image>?): Builder =
            apply { selectedImages = images ?: ArrayList() }
        fun setRequestCode(requestCode: Int): Builder = apply { this.requestCode = requestCode }

        /**
         * Opens the system image picker for a result under the request code. Already selected
         * images count toward maxSize when the result comes.
         */
        fun start() {
            val config = Config(
                folderMode, folderTitle, rootDirectoryName, directoryName, multipleMode,
                showNumberIndicator, maxSize - selectedImages.size, limitMessage, requestCode
            )
            appContext = activity.applicationContext
            lastConfig = config
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            if (multipleMode) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** True when this result is a successful pick for [requestCodeToHandle]. */
    @JvmStatic
    fun shouldHandleResult(requestCode: Int, resultCode: Int, data: Intent?, requestCodeToHandle: Int): Boolean =
        requestCode == requestCodeToHandle && resultCode == Activity.RESULT_OK && data != null

    /**
     * The images in a picker result: data.clipData's items, else data.data. A file:// URI keeps
     * its path; a content:// URI is copied into cacheDir/imagepicker and that file's path is used.
     * Without multiple mode only the first is kept; beyond the limit the rest are dropped and the
     * limit message is shown.
     */
    @JvmStatic
    fun getImages(data: Intent?): ArrayList<Image> {
        val result = ArrayList<Image>()
        if (data == null) return result
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }

        val config = lastConfig
        val limit = when {
            config == null -> Int.MAX_VALUE
            !config.isMultipleMode -> 1
            else -> maxOf(config.maxSize, 0)
        }
        val context = appContext
        for (uri in uris) {
            if (result.size >= limit) {
                val message = config?.limitMessage
                if (context != null && !message.isNullOrEmpty()) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                break
            }
            toImage(context, uri, result.size)?.let { result.add(it) }
        }
        return result
    }

    private fun toImage(context: Context?, uri: Uri, index: Int): Image? {
        return when (uri.scheme) {
            null, "file" -> {
                val path = uri.path ?: return null
                Image(File(path).name, path)
            }
            "content" -> {
                val ctx = context ?: throw IllegalStateException(
                    "ImagePicker.getImages needs ImagePicker.with(activity).start() first"
                )
                val name = displayName(ctx, uri) ?: uri.lastPathSegment ?: "image"
                val dir = File(ctx.cacheDir, "imagepicker")
                dir.mkdirs()
                val safeName = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
                val file = File(dir, "${System.currentTimeMillis()}_${index}_$safeName")
                val input = ctx.contentResolver.openInputStream(uri) ?: return null
                input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
                Image(name, file.absolutePath)
            }
            else -> null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? =
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
                }
        } catch (e: RuntimeException) {
            null
        }
}
