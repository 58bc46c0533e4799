/*
 * Locates the WhatsApp and WhatsApp Business media folders as storage-access tree URIs, checks
 * whether the app holds a persisted read and write grant on each, and lists their status media.
 * getStatuses looks inside the given tree for the ".Statuses" folder, keeps video and image files
 * by extension, and sorts them newest first. saveImageToStorage writes a bitmap as JPEG through
 * MediaStore on Android Q and later, or straight into a public directory on older releases. The
 * tree URIs are shared companion state that both the access checks and the getters read.
 */
package com.selredex.videodownloader.allvideo.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import androidx.documentfile.provider.DocumentFile

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale

class WhatsStatusUtils {

    companion object{
        const val ANDROID_WA = "primary:Android/media/com.whatsapp/WhatsApp/Media"
        const val ANDROID_WB = "primary:Android/media/com.whatsapp.w4b/WhatsApp Business/Media"
        const val EXTERNAL_STORAGE_PROVIDER_AUTHORITY = "com.android.externalstorage.documents"
        /**
         * Declared var, so assigning it changes both what getWAUri returns and which grant
         * checkIfGotWAAccess accepts.
         */
        var whatsMediaTreeUri = DocumentsContract.buildTreeDocumentUri(
            EXTERNAL_STORAGE_PROVIDER_AUTHORITY, ANDROID_WA)
        val whatsBusiMediaTreeUri = DocumentsContract.buildTreeDocumentUri(
            EXTERNAL_STORAGE_PROVIDER_AUTHORITY, ANDROID_WB)

        fun getWAUri(): Uri {
            return whatsMediaTreeUri
        }
        fun getWBUri(): Uri {
            return whatsBusiMediaTreeUri
        }

        /**
         * Returns true only for a persisted grant whose URI equals whatsMediaTreeUri and carries
         * both read and write; a read-only grant or an empty grant list yields false.
         */
        fun checkIfGotWAAccess(context: Context): Boolean {
            val uriPermissions = context.contentResolver
                .persistedUriPermissions
            for (permissionUri in uriPermissions) {
                when (permissionUri.uri) {
                    whatsMediaTreeUri -> {
                        if (permissionUri.isReadPermission && permissionUri.isWritePermission) {
                            return true
                        }
                    }
                    else -> {
                        continue
                    }
                }
            }
            return false
        }

        /**
         * Same check as checkIfGotWAAccess, but against whatsBusiMediaTreeUri.
         */
        fun checkIfGotWBAccess(context: Context): Boolean {
            val uriPermissions = context.contentResolver
                .persistedUriPermissions
            for (permissionUri in uriPermissions) {
                when (permissionUri.uri) {
                    whatsBusiMediaTreeUri -> {
                        if (permissionUri.isReadPermission && permissionUri.isWritePermission) {
                            return true
                        }
                    }
                    else -> {
                        continue
                    }
                }
            }
            return false
        }

        fun getStatuses(context: Context, uri: Uri): ArrayList<DocumentFile>? {
            var isStatusAvailable = false
            // fromTreeUri may return null, which leads to a null result.
            val root = DocumentFile.fromTreeUri(context, uri)
            val files = ArrayList<DocumentFile>()

            if (root != null) {
                val children = root.listFiles()
                if (children != null) {
                    for (file in children) {
                        // Exact, case-sensitive match; if several children carry this name, the
                        // files of each are added.
                        if (file.name == ".Statuses") {
                            isStatusAvailable = true
                            files.addAll(
                                file.listFiles()
                                    .filter { childFile ->
                                        val extension = childFile.name!!.substring(childFile.name!!.lastIndexOf('.') + 1)
                                            .lowercase(Locale.getDefault())
                                        val allowedExtensions = listOf("mp4", "mkv", "3gp", "avi", "png", "jpg", "jpeg")
                                        // This is a substring test, not an equality test, so an
                                        // extension such as "mp4x" also passes.
                                        allowedExtensions.any { extension.contains(it) }
                                    }
                                    .sortedByDescending { it.lastModified() }
                            )

                        }
                    }
                }
            }
            // Null means no ".Statuses" folder was found; an empty list means the folder exists
            // but no file passed the filter.
            return if (isStatusAvailable) files else null
        }

        fun saveImageToStorage(
            context: Context, bitmap: Bitmap,
            filename: String = "screenshot.jpg",
            mimeType: String = "image/jpeg",
            directory: String = Environment.DIRECTORY_PICTURES,
            mediaContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ) {
            val tempOutputStream: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(mediaContentUri, values)
                // If insert returns null, the stream stays null and nothing is written.
                tempOutputStream = uri?.let { resolver.openOutputStream(it) }
            } else {
                val targetDir = Environment.getExternalStoragePublicDirectory(directory).absolutePath
                val file = File(targetDir, filename)
                // Opening a FileOutputStream on an existing name overwrites that file.
                tempOutputStream = FileOutputStream(file)
            }

            // The null check is needed because the Q+ branch can leave the stream null; use closes
            // the stream even if compress throws.
            tempOutputStream.use { outputStream ->
                if (outputStream != null) {
                    // Always JPEG at quality 100, whatever mimeType or filename says.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
            }
        }



    }
}
