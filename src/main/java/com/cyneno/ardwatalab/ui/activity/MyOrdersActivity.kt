/*
 * Lists a user's products in a RecyclerView and lets the user edit, delete or open each one. setUp
 * builds the adapter first, then chooses a user id and fetches that user's products through
 * Network.request. The results fill the adapter, or reveal an empty-state view. Taps are routed by
 * which view was hit: edit opens AddItemActivity with the model; delete asks for confirmation,
 * then calls the server and removes the row locally; any other tap opens ItemDetailsActivity with
 * the item id. The userId field set in setUp is read again by deleteProduct.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.MyAdsRecycleAdapter

import kotlinx.android.synthetic.main.activity_my_ads.*

import org.jetbrains.anko.intentFor

class MyOrdersActivity : BaseActivity(), BaseAdapter.OnItemClickedListener<HomeModel> {
    override val layoutId: Int = R.layout.activity_my_ads
    override val isFullScreen: Boolean = false
    override val hideInputType: Boolean = true
    override val enableBack: Boolean = true
    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)

    private lateinit var adapter: MyAdsRecycleAdapter
    private lateinit var userId: String

    override fun setUp() {
        // Must run before getMyProducts, because the success callback uses the lateinit adapter
        // and would throw if it were still uninitialized.
        setAdapter()
        // When no one is signed in the id is empty. If isUser is true but user is null, the safe
        // call turns into the string "null".
        userId = if (Preferences.isUser) Preferences.user?.id.toString() else ""
        // Shows the products of the user passed in, or of the signed-in user otherwise
        val uid = intent.getStringExtra("userId") ?: userId
        getMyProducts(uid)
    }

    override fun onItemClickListener(view: View, model: HomeModel) {
        // findViewById on a view returns that view itself when its id matches, so a branch matches
        // only when the tapped view is that button.
        when (view) {
            view.findViewById<AppCompatImageButton>(R.id.btnEdit) -> startActivity(
                intentFor<AddItemActivity>("extraModel" to model)
            )
            view.findViewById<AppCompatImageButton>(R.id.btnDelete) -> {
                // The row is removed from the adapter as soon as the request is issued, without
                // waiting for the server's reply.
                showWarningDialog(confirm = {
                    it.dismiss()
                    deleteProduct(model.id.toString())
                    adapter.delete(model)
                },
                        title = (getString(R.string.youSure)),
                        description = (getString(R.string.notAble)),
                        confirmText = (getString(R.string.dialog_ok)))
            }
            else -> {
                val intent = Intent(this, ItemDetailsActivity::class.java)
                intent.putExtra("extra", model.id.toString())
                // SINGLE_TOP reuses an ItemDetailsActivity already on top instead of stacking a
                // new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }
    }


    private fun setAdapter() {
        rv_data.layoutManager = LinearLayoutManager(this)
        adapter = MyAdsRecycleAdapter(arrayListOf())
        rv_data.adapter = adapter
        adapter.setOnItemClickListener(this)
    }

    private fun getMyProducts(userId: String) {
        showLoading()
        Network.request(
                request = { provideApi.getMyProducts(userId) },
                success = { it ->
                    it.data?.let {
                        // Only an empty list reveals the empty-state views, and nothing here hides
                        // them again. Null data skips both the views and the adapter update.
                        if (it.size == 0) {
                            warning_frame.visibility = View.VISIBLE
                            noData.visibility = View.VISIBLE
                        }
                        adapter.updateItems(it)
                    }
                    hideLoading()
                },
                error = {
                    hideLoading()
                    showErrorDialog(
                            confirm = {
                                it.dismiss()
                            },
                            title = getString(R.string.someThingWrong),
                            description = it.message,
                            confirmText = getString(R.string.dialog_ok)
                    )

                }
        )
    }

    private fun deleteProduct(id: String) {

        Network.request(
                request = { provideApi.deleteProduct(userId, id) },
                success = { it ->
                    loading.visibility = View.GONE
                },
                error = {
                    hideLoading()
                    showErrorDialog(
                            confirm = {
                                it.dismiss()
                            },
                            title = getString(R.string.someThingWrong),
                            description = it.message,
                            confirmText = getString(R.string.dialog_ok)
                    )

                }
        )
    }



}
