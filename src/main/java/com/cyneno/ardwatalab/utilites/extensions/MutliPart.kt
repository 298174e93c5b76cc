/*
 * Turns strings and file paths into OkHttp parts for multipart uploads: plain-text bodies, single
 * or multiple image file parts, and a part with an empty file name. File parts use asRequestBody,
 * which reads the file when the request body is written.
 */
package com.cyneno.ardwatalab.utilites.extensions

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun String.requestBodyFromString(): RequestBody {
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}

fun String.requestBodyFromFile(partName: String): MultipartBody.Part {
    // An empty path still sends the field, with an empty file name and an empty text body.
    return if (this == "") {
        return MultipartBody.Part.createFormData(partName, "", this.requestBodyFromString())
    } else {
        val file = File(this)

        val requestBody =
            file.asRequestBody("image/*".toMediaTypeOrNull())

        return MultipartBody.Part.createFormData(partName, file.name, requestBody)
    }
}

/**
 * Each path becomes its own part under the same partName, so the server receives a repeated field;
 * an empty list gives an empty result.
 */
fun ArrayList<String>.requestBodyFromMutliFile(partName: String): ArrayList<MultipartBody.Part> {

    var list: ArrayList<MultipartBody.Part> = ArrayList()
    this.forEach {
        val file = File(it)

        val requestBody =
            file.asRequestBody("image/*".toMediaTypeOrNull())
        list.add(
            MultipartBody.Part.createFormData(
                partName,
                file.name,
                requestBody
            )
        )
    }

    return list
}

fun String.requestBodyForEmptyFile(partName: String): MultipartBody.Part {
    // Unlike the empty-path branch above, the receiver string is sent here as the part's text
    // content.
    val requestBody = this.requestBodyFromString()
    return MultipartBody.Part.createFormData(partName, "", requestBody)
}
