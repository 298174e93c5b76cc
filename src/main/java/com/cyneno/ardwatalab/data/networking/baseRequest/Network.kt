/*
 * Runs a Retrofit call in a coroutine on the main dispatcher and reports the result through at
 * most one of two callbacks. A successful HTTP body that is a BaseModel is checked again by its
 * key, so a 200 reply can still reach the error callback. A failed HTTP reply has its error body
 * parsed into ErrorModel. Any thrown exception is turned into a localized message by
 * handleErrorBody.
 */
package com.cyneno.ardwatalab.data.networking.baseRequest

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.utilites.extensions.getStringByLocal
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

object Network {
    private const val TAG: String = "NetWorkState"

    /**
     * Returns the Job so the caller can cancel it, since each call makes its own scope. Both
     * callbacks are optional and run on Main.
     */
    fun <T> request(
        request: suspend () -> Response<T>,
        success: ((model: T) -> Unit)?,
        error: ((model: ErrorModel) -> Unit)? = null
    ): Job =
        CoroutineScope(Main).launch {
            try {
                val response = request()
                withContext(Main) {
                    Log.e(TAG, "status " + response.code())
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        if (responseBody is BaseModel<*>) {
                            // Only the exact key "success" counts. Any other key sends msg to
                            // error, or an empty message when msg is null.
                            if (responseBody.key == "success") {
                                success?.invoke(responseBody as T)
                                Log.e(TAG, "status Success " + responseBody.key)
                            } else {
                                Log.e(TAG, "status fail " + responseBody.msg)
                                error?.invoke(ErrorModel(message = responseBody.msg ?: ""))
                            }
                        } else {
                            // A null body, as Retrofit gives for a 204 reply, triggers neither
                            // callback.
                            responseBody?.let { success?.invoke(it) }
                            Log.e(TAG, "status Success")
                        }
                    } else {
                        val listErrorModelDeserializer = object : TypeToken<ErrorModel>() {}.type
                        val gson = Gson()
                        val errorBody = response.errorBody()!!
                        val problem =
                            gson.fromJson<ErrorModel>(errorBody.charStream(), listErrorModelDeserializer)
                        // Gson returns null for an empty error body, and then no callback runs.
                        // Malformed JSON throws instead and is handled by the catch below.
                        if (problem != null) {
                            error?.invoke(problem)
                        }
                        Log.e(TAG, "status Fail" + problem?.message)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: ${e.message}")
                withContext(Main) {
                    error?.invoke(ErrorModel(message = handleErrorBody(e)))
                }
            }
        }

    private fun handleErrorBody(err: Exception): String {
        // IOException is tested first, so a socket timeout gets the connection message. Gson parse
        // errors and other unchecked exceptions get the unexpected-response text.
        return when (err) {
            is IOException -> getStringByLocal(R.string.common_check_connection)
            is RuntimeException -> getStringByLocal(R.string.common_unexpected_response)
            else -> getStringByLocal(R.string.common_server_unreachable)
        }
    }

}
