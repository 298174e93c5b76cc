package com.cyneno.ardwatalab

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.backend.BackendServer
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Runs each test against a fresh backend stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    /** Each test starts as a fresh phone: signed out, with Firebase started as a phone starts it with the process. */
    @Before
    fun startBackend() {
        Preferences.clear()
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.cyneno.ardwatalab.firebaseinitprovider")?.close()
        backend = BackendServer.start(0)
        System.setProperty("ardwatalab.endpoint", backend.endpoint())
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    private val crashes = mutableListOf<Throwable>()

    /** What a phone's app dies of, here a coroutine callback that throws on the main thread, fails the test. */
    @Before
    fun catchCrashes() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun noCrashes() {
        crashes.firstOrNull()?.let { throw it }
    }

    private var recorder: HttpServer? = null
    private val sent = mutableListOf<Pair<String, String>>()
    /** The Platform header of each request the recorder saw. */
    val platforms = mutableSetOf<String?>()

    /** Passes the app's requests through a recorder on their way to the backend, keeping each path and body. */
    fun recordRequests() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            synchronized(sent) { sent += ex.requestURI.path to String(body, Charsets.ISO_8859_1); platforms += ex.requestHeaders.getFirst("Platform") }
            val forward = Request.Builder().url("http://127.0.0.1:${backend.port}${ex.requestURI}").method(ex.requestMethod,
                if (ex.requestMethod == "GET") null else body.toRequestBody(ex.requestHeaders.getFirst("Content-Type")?.toMediaType()))
            OkHttpClient().newCall(forward.build()).execute().use { reply ->
                val bytes = reply.body!!.bytes()
                ex.sendResponseHeaders(reply.code, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        recorder = server
        System.setProperty("ardwatalab.endpoint", "http://127.0.0.1:${server.address.port}/api/")
    }

    @After
    fun stopRecorder() {
        recorder?.stop(0)
    }

    /** The text fields of the last multipart request the app sent to [path]. */
    fun lastSent(path: String): Map<String, String> {
        val body = synchronized(sent) { sent.last { it.first.endsWith("/$path") }.second }
        return Regex("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", RegexOption.DOT_MATCHES_ALL)
            .findAll(body).associate { it.groupValues[1] to it.groupValues[2] }
    }

    /** Runs the main looper until the condition holds, while network replies arrive. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Calls the backend stand-in directly, as another user's device would; a form POST when fields are given. */
    fun api(path: String, vararg form: Pair<String, String>): JsonObject {
        val request = Request.Builder().url(backend.endpoint() + path)
        if (form.isNotEmpty()) request.post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
        OkHttpClient().newCall(request.build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
        }
    }

    /** Signs a user up on the backend stand-in; with store, the app holds it as its signed-in user. */
    fun signUp(name: String, phone: String, type: String = "user", store: Boolean = true): UserModel {
        val reply = api(
            "sign-up", "name" to name, "phone" to phone, "email" to "$phone@example.com", "type" to type,
            "cities" to "[{\"id\":11,\"name\":\"Riyadh\"}]", "country_id" to "1", "password" to "secret1",
            "device_id" to "", "device_type" to "android"
        )
        val user = Gson().fromJson(reply.getAsJsonObject("data"), UserModel::class.java)
        if (store) Preferences.user = user
        return user
    }

    /** The texts of every TextView under the view, in layout order. */
    fun textsIn(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The rows of the list once laid out on a screen 1080 pixels wide and [height] tall. */
    fun RecyclerView.rows(height: Int = 1920): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** The laid-out row that shows [label]. */
    fun RecyclerView.row(label: String) = rows().first { label in textsIn(it) }
}
