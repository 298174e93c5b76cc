package com.cyneno.ardwatalab.ui.activity

import android.app.AlertDialog
import android.content.SharedPreferences
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.fragment.AboutFragment
import com.cyneno.ardwatalab.ui.fragment.ContactusFragment
import com.cyneno.ardwatalab.ui.fragment.FavoriteFragment
import com.cyneno.ardwatalab.ui.fragment.HomeFragment
import com.cyneno.ardwatalab.ui.fragment.PrivacyFragment
import com.cyneno.ardwatalab.utilites.CommonUtils
import com.cyneno.ardwatalab.utilites.extensions.replace
import com.cyneno.ardwatalab.utilites.extensions.setBadgeCount

import org.jetbrains.anko.intentFor

/**
 * Hosts the navigation drawer and content fragments, and toggles guest or user UI from
 * Preferences.isUser.
 */
class MainActivity : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var headerView: View

    private var miNotifications: MenuItem? = null

    private var miMessages: MenuItem? = null

    private var miNotificationCounter: LayerDrawable? = null

    private var miMessagesCounter: LayerDrawable? = null

    private lateinit var miFavorite: MenuItem

    private lateinit var miLogout: MenuItem

    private var fragment: Fragment? = null

    override val layoutId: Int = R.layout.activity_main

    override val hideInputType: Boolean = true

    override var isFullScreen: Boolean = false

    override var enableBack: Boolean = false

    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)

    override fun setUp() {
        // Paired with the unregister in onDestroy; it runs before super so no preference callback
        // reaches a destroyed activity.
        Preferences.registerOnPrefChangeListener(this)
        headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        miFavorite = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_fav)
        miLogout = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_log_out)
        headerView.findViewById<LinearLayoutCompat>(R.id.layoutHeader).setOnClickListener {
            startActivity(
                if (Preferences.isUser) {
                    // If the stored user is null, id.toString() gives the text "null" rather than
                    // failing.
                    intentFor<ProfileActivity>("extra" to Preferences.user?.id.toString())
                } else
                    intentFor<LoginActivity>()
            )
        }
        fragment = HomeFragment()
        // The fragment's simple class name is used as its tag.
        supportFragmentManager.beginTransaction().replace(R.id.content_main, fragment!!, fragment?.javaClass?.simpleName).commit()
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(this)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        validateUser()
        if (Preferences.isUser)
            notificationBadge(Preferences.user?.id.toString())
    }

    /**
     * Back never pops fragments here; it always asks before finishing, and the dialog cannot be
     * cancelled by touching outside.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.wantToExit)).setCancelable(false)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                finish()
            }
            .setNegativeButton(getString(R.string.no)) { di, _ ->
                di.cancel()
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Runs on every return to the screen, so a login or logout in another activity updates the
     * drawer and badges, and the unread counts are fetched again.
     */
    override fun onResume() {
        super.onResume()
        validateUser()
        if (Preferences.isUser)
            notificationBadge(Preferences.user?.id.toString())
    }

    private fun validateUser() {
        if (Preferences.isUser) {
            miFavorite.isVisible = true
            miLogout.isVisible = true
            headerView.findViewById<AppCompatTextView>(R.id.tvUserName).visibility = View.VISIBLE
            headerView.findViewById<AppCompatTextView>(R.id.tvUserEmail).visibility = View.VISIBLE
            headerView.findViewById<AppCompatButton>(R.id.tvSign).visibility = View.GONE
            Preferences.user?.let { user ->
                headerView.findViewById<AppCompatTextView>(R.id.tvUserName).text = user.name
                headerView.findViewById<AppCompatTextView>(R.id.tvUserEmail).text = user.email
            }
        } else {
            miFavorite.isVisible = false
            miLogout.isVisible = false
            findViewById<FloatingActionButton>(R.id.fab).hide()
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing the drawer on pause means it is shut when the user comes back.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
    }

    override fun onDestroy() {
        Preferences.unregisterOnPrefChangeListener(this)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_home, menu)
        menu?.let {
            miNotifications = it.findItem(R.id.miNotification)
            miMessages = it.findItem(R.id.miMessages)

            // Both toolbar icons must be LayerDrawables; a missing or different icon makes these
            // casts throw before any badge is drawn.
            miNotificationCounter = miNotifications?.icon as LayerDrawable
            miNotificationCounter?.setBadgeCount()

            miMessagesCounter = miMessages?.icon as LayerDrawable
            miMessagesCounter?.setBadgeCount()

            // Visibility changes only when both items exist; otherwise the menu XML defaults stay.
            if (Preferences.isUser) {
                miNotifications?.let { noti ->
                    miMessages?.let { msg ->
                        noti.isVisible = true
                        msg.isVisible = true
                    }
                }
            } else {
                miNotifications?.let { noti ->
                    miMessages?.let { msg ->
                        noti.isVisible = false
                        msg.isVisible = false
                    }
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.miSearch -> startActivity(intentFor<SearchActivity>())
            R.id.miMessages -> if (Preferences.isUser)
                startActivity(MessagesActivity.getStartIntent(this))
            else
                shouldLogin()
            R.id.miNotification -> if (Preferences.isUser)
                startActivity(intentFor<NotificationActivity>())
            else shouldLogin()
            android.R.id.home -> {
                // The home button toggles the navigation drawer
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                } else drawerLayout.openDrawer(GravityCompat.START)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // The fab is matched by identity because this activity is the click listener for it.
        if (findViewById<FloatingActionButton>(R.id.fab) == v) {
            startActivity(intentFor<AddItemActivity>())
        }
    }

    fun showFab() {
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
    }

    fun hideFab() {
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
    }

    private fun shouldLogin() {
        showErrorDialog(
            confirm = {
                it.dismiss()
                startActivity(intentFor<LoginActivity>())
            },
            title = getString(R.string.message_error_you_must_login),
            confirmText = getString(R.string.text_login)
        )
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.

        when (item.itemId) {
            R.id.nav_home -> fragment = HomeFragment()
            R.id.nav_fav -> if (Preferences.isUser)
                fragment = FavoriteFragment()
            else shouldLogin()
            R.id.nav_share -> CommonUtils.share(this, "https://play.google.com/store/apps/details?id=com.cyneno.ardwatalab")
            R.id.nav_rate_app -> CommonUtils.rateThisApp(this)
            R.id.nav_policy -> fragment = PrivacyFragment()
            R.id.nav_contact -> fragment = ContactusFragment()
            R.id.nav_about -> fragment = AboutFragment()
            // When Firebase has no token an empty string is sent; with no stored user the dialog
            // just closes and no request is made.
            R.id.nav_log_out -> this.showQuestionDialog(
                title = getString(R.string.confirm_logout),
                content = getString(R.string.message_want_log_out),
                confirmText = getString(R.string.yes),
                confirm = { dialog ->
                    val token = FirebaseInstanceId.getInstance().token ?: ""
                    Preferences.user?.let { user ->
                        logOut(user.id.toString(), token)
                    }
                    dialog.dismiss()
                }
            )
        }

        // The fragment keeps its previous value when an item sets none (share, rate, logout,
        // favourites for a guest), so the current fragment is passed to replace again.
        fragment?.let { it.replace(this, R.id.content_main, false) }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_page_title).text = title
    }

    /**
     * Preferences are cleared before the splash screen starts so it sees a logged-out state, and
     * finishAffinity closes the whole task so no screen stays behind with the old session.
     */
    private fun logOut(userId: String, deviceToken: String) {
        Network.request(
            request = { provideApi.logOut(userId, deviceToken) },
            success = {
                Preferences.clear()
                finishAffinity()
                startActivity(SplashActivity.getStartIntent(this))
            },
            error = {
                hideLoading()
                showErrorDialog(
                    title = getString(R.string.someThingWrong),
                    description = it.message,
                    confirmText = getString(R.string.dialog_ok),
                    confirm = {
                        it.dismiss()
                    }
                )
            }
        )
    }

    /**
     * The counts are written to Preferences rather than to the views; the preference listener then
     * refreshes each badge.
     */
    private fun notificationBadge(userId: String) {
        Network.request(
            request = { provideApi.unReadNotification(userId) },
            success = {
                Preferences.showNotificationCount = it.data
                Preferences.showMessagesCount = it.chats
            },
            error = {
                hideLoading()
                showErrorDialog(
                    title = getString(R.string.someThingWrong),
                    description = it.message,
                    confirmText = getString(R.string.dialog_ok),
                    confirm = {
                        it.dismiss()
                    }
                )
            }
        )
    }

    /**
     * Only these two keys redraw a badge; other keys are ignored. Until the options menu exists
     * the counters are null, so changes before then are dropped until the menu draws them.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key?.equals(Preferences.notificationsCount) == true)
            miNotificationCounter?.setBadgeCount()
        if (key?.equals(Preferences.messagesCount) == true)
            miMessagesCounter?.setBadgeCount()
    }
}
