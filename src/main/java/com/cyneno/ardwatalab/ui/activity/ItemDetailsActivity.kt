/*
 * Shows one product's details: it takes the product id from the "extra" string, or else from the
 * last path segment of a Firebase dynamic link, then fills the views, image slider and comment
 * list from the server response. The loaded ProductDetails is kept in a field that the button
 * handlers read, so taps are ignored until the first successful load. Favoriting and commenting
 * change the screen before their requests finish, and a failed favorite request flips the flag and
 * icon back. The product's owner sees a delete button instead of chat and call. Sharing builds a
 * link whose path ends in the product id, the shape setUp parses.
 */
package com.cyneno.ardwatalab.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ktx.component1
import com.google.firebase.dynamiclinks.ktx.component2
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.productDetails.ProductDetails
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.CommentsRecycleAdapter
import com.cyneno.ardwatalab.ui.adapter.SliderPageAdapter
import com.cyneno.ardwatalab.ui.dialog.UserDialog
import com.cyneno.ardwatalab.utilites.extensions.linearLayoutManger
import com.cyneno.ardwatalab.utilites.extensions.snack

import kotlinx.android.synthetic.main.activity_items_details.*

import org.jetbrains.anko.intentFor

/**
 * One instance handles clicks for all its buttons and for rows of the comment list, so onClick and
 * onItemClickListener tell callers apart by the view or model passed in.
 */
class ItemDetailsActivity : BaseActivity() , View.OnClickListener, BaseAdapter.OnItemClickedListener<CommentModel> {
    override val layoutId: Int = R.layout.activity_items_details
    override val isFullScreen: Boolean = false
    override val hideInputType: Boolean = true
    override val enableBack: Boolean = true
    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)

    /**
     * Set first thing in setUp and sent as the first argument of every API call below; it is empty
     * for guests.
     */
    lateinit var userId: String
    private var commentList = arrayListOf<CommentModel>()
    /**
     * Created in commentsAdapter; getProductDetails fills it with the server's comments and the
     * comment button appends to it.
     */
    lateinit var adapter: CommentsRecycleAdapter
    /**
     * Assigned only in the getProductDetails success path; onClick checks isInitialized before
     * reading it.
     */
    private lateinit var productDetails: ProductDetails
    private val permission = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * Only forwards to super; the new intent is not passed to setIntent or setUp, so `intent`
     * still holds the one the activity started with.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun setUp() {
        // Prefixing with "" turns the numeric id into a string.
        userId = if (Preferences.isUser) "" + Preferences.user?.id else ""
        // An explicit product id in the extras wins; the dynamic link is resolved only when it is
        // absent.
        if (intent.hasExtra("extra")) {
            intent.getStringExtra("extra")?.let { getProductDetails(userId,it) }
        }else{
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->

                    // Get deep link from result (may be null if no link is found)
                    var deepLink: Uri?
                    pendingDynamicLinkData?.getUpdateAppIntent(this@ItemDetailsActivity)

                    // The success callback can deliver null data when the intent carries no
                    // dynamic link, and then nothing is loaded.
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link

                        Log.w("TAG", "Get_DynamicLink_OnSuccess" + pendingDynamicLinkData.link)
                        // The product id is the last element of the path split on "/". For
                        // example, "/product/42" splits into "", "product" and "42", which gives
                        // "42".
                        deepLink?.path?.split("/")?.let { pathList ->

                                val productId = pathList[pathList.size - 1]
                                getProductDetails(userId,productId)

                        }
                    }
                }
                .addOnFailureListener(this) { e -> Log.w("TAG", "getDynamicLink:onFailure" + e.message) }
        }
        // The comment list and click listeners are wired whatever way the id arrived;
        // getProductDetails later writes into this comment adapter.
        commentsAdapter()
        btn_chat.setOnClickListener(this)
        btn_join_biding.setOnClickListener(this)
        iv_add_bid_to_fav.setOnClickListener(this)
        iv_add_bid_delete.setOnClickListener(this)
        iv_bid_delete.setOnClickListener(this)
        ivViewOnMap.setOnClickListener(this)
        btn_call.setOnClickListener(this)
        tv_user_name.setOnClickListener(this)
    }


    /**
     * Accepts a VIEW intent that has data and uses the URI's last path segment as the product id,
     * loading it like setUp does.
     */
    private fun handleIntent(intent: Intent) {
        val appLinkAction = intent.action
        val appLinkData: Uri? = intent.data
        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
            val recipeId: String? = appLinkData.lastPathSegment
            recipeId?.let {productId ->
                val recipeUri = Uri.parse("content://com.cyneno.ardwatalab/product/").buildUpon()
                    .appendPath(productId)
                    .build()
                getProductDetails(userId, productId)
            }
        }

    }

    /**
     * Feeds the product images to the slider pager and links the dot indicator to it. The local
     * `adapter` here hides the comments adapter field inside this method.
     */
    private fun setAdapter(data: ArrayList<ImageModel>) {
        val adapter = SliderPageAdapter(this, data)
        vp_slider?.run {
            setAdapter(adapter)
        }

        adapter.setOnClickListener(object:SliderPageAdapter.OnItemClickListner{
            override fun onClick(view: View, position: Int) {
                 // Any image opens the zoom screen with the whole list; the tapped position is not
                 // passed on.
                 startActivity(ZoomActivity.getStartIntent(applicationContext,data))
            }
        })

        // The second argument lets the dots refresh when the pager's adapter changes.
        tabDots.setupWithViewPager(vp_slider, true)


    }


    /**
     * The branches read productDetails, which is set only when getProductDetails succeeds, so
     * clicks do nothing until then.
     */
    override fun onClick(v: View?) {
        if (!::productDetails.isInitialized) return
        if (v == btn_chat) {
            if (Preferences.isUser) {
                startActivity(intentFor<ChatActivity>("itemModel" to productDetails))
            } else {
                showWarningDialog({
                    it.dismiss()
                    startActivity(LoginActivity.getStartIntent(this))
                }, getString(R.string.warning), getString(R.string.message_error_you_must_login), getString(
                    R.string.text_login))


            }
        }
        if (v == iv_add_bid_to_fav) {
            if (Preferences.isUser) {
                // Only "0" counts as not favorited; any other value falls to the else branch and
                // is set to "0". The icon and flag change now, before favoriteToggle gets an
                // answer.
                if (productDetails.fav == "0") {
                    iv_add_bid_to_fav.setImageResource(R.drawable.ic_favorite)
                    productDetails.fav = "1"
                } else {
                    iv_add_bid_to_fav.setImageResource(R.drawable.ic_favorite_border)
                    productDetails.fav = "0"
                }
                favoriteToggle(productDetails.id.toString())

            } else {
                showWarningDialog({
                    it.dismiss()
                    startActivity(LoginActivity.getStartIntent(this))
                }, getString(R.string.warning), getString(R.string.message_error_you_must_login), getString(
                    R.string.text_login))

            }
        }

        // Asks for confirmation first; deleteProduct runs only from the dialog's positive action.
        if (v == iv_add_bid_delete) {
            showWarningDialog({
                deleteProduct(productDetails.id.toString())
                it.dismiss()
            }, getString(R.string.youSure), getString(R.string.notAble), getString(
                R.string.deleteIt))

        }

        if (v == btn_call) {
            val phone = productDetails.phone
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        }
        if (v == tv_user_name) {
            startActivity(intentFor<ProfileActivity>("extra" to "${productDetails.userId}"))
        }

        // Shares a short dynamic link to this product
        if (v == iv_bid_delete) {
            Firebase.dynamicLinks.shortLinkAsync {

                link =
                    Uri.parse("https://app.example/product/" + productDetails.id)
                domainUriPrefix = "https://links.app.example"


            } .addOnSuccessListener { (shortLink, flowchartLink) ->

                val intent = Intent()
                // The shared text is the share string followed by the short link, sent as plain
                // text.
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.txt_share) + shortLink
                )
                intent.type = "text/plain"
                startActivity(intent)
            }.addOnFailureListener {
                Log.e("FFFFF",it.message ?: "")
            }
        }

        if (v == ivViewOnMap) {
            // Missing coordinates fall back to 0.0.
            startActivity(UserLocationsActivity.getStartIntent(this,productDetails.lat ?: 0.0,productDetails.lng ?: 0.0))
        }

        if (v == btn_join_biding) {
            if (Preferences.isUser) {
                // Checks run in order: an empty field gets one message and fewer than 3 characters
                // gets another. For example, "ab" (length 2) gets the second message, while "abc"
                // passes.
                if (etComment.text.toString().isEmpty()) {
                    getString(R.string.message_error_enter_comment).snack(
                        btn_join_biding,
                        R.font.cairo_regular
                    )
                } else if (etComment.text.toString().length < 3) {
                    getString(R.string.message_error_enter_comment_more_than_2).snack(
                        btn_join_biding,
                        R.font.cairo_regular
                    )
                } else {
                    // Builds a local row from the stored user with the date "now" and shows it
                    // before the server replies. If there is no stored user, no row is added, but
                    // the comment is still sent.
                    val item = Preferences.user?.run { CommentModel(userId = id,name = name,image = image,comment = etComment.text.toString(),date = "now") }
                    item?.let { adapter.addItem(it) }
                    addComment(productDetails.id.toString(), etComment.text.toString())
                    // The field is cleared only after both reads above have taken its text.
                    etComment.setText("")


                }
            } else {
                showWarningDialog({
                    it.dismiss()
                    startActivity(LoginActivity.getStartIntent(this))
                }, getString(R.string.warning), getString(R.string.message_error_you_must_login), getString(
                    R.string.text_login))

            }
        }
    }

    /**
     * The success path does nothing, because onClick has already changed the flag and icon. The
     * error path undoes that change.
     */
    private fun favoriteToggle(productId: String) {
        Network.request(request = { provideApi.favoriteToggle(userId,productId) },
            success = {

                        },
            error = {
                    // The tap flipped the icon and the flag at once; the server kept the old state.
                    productDetails.fav = if (productDetails.fav == "0") "1" else "0"
                    iv_add_bid_to_fav.setImageResource(if (productDetails.fav == "1") R.drawable.ic_favorite else R.drawable.ic_favorite_border)
                    showErrorDialog ({
                        it.dismiss()
                    },getString(R.string.someThingWrong) ,it.message
                        ,getString(R.string.dialog_ok))

            })
    }

    /**
     * Does not call showLoading, since the comment is already on screen; both outcomes still call
     * hideLoading.
     */
    private fun addComment(productId: String, comment: String) {
        Network.request(request = { provideApi.addComment(userId,productId,comment) },
            success = {
                hideLoading()

            },
            error = {
                hideLoading()
                showErrorDialog ({
                    it.dismiss()
                },getString(R.string.someThingWrong) ,it.message
                    ,getString(R.string.dialog_ok))
            })
    }

    /**
     * On success the screen closes, since the product it shows is gone.
     */
    private fun deleteProduct(productId: String) {
        showLoading()
        Network.request(request = { provideApi.deleteProduct(userId,productId) },
            success = {
                finish()
                hideLoading()

            },
            error = {
                hideLoading()
                showErrorDialog ({
                    it.dismiss()
                },getString(R.string.someThingWrong) ,it.message
                    ,getString(R.string.dialog_ok))
            })
    }

    /**
     * Inside run, bare names and this.userId refer to the ProductDetails fields, not the
     * activity's.
     */
    private fun getProductDetails(userId: String,productId: String) {
        showLoading()
        Network.request(request = { provideApi.getProductDetails(userId,productId) },
            success = {
            it.data?.run {
                // Stored before the views are filled so that onClick can use it as soon as this
                // callback runs.
                productDetails = this
                tv_page_title.text = name
                tv_bid_name.text = name
                tv_cat.text = category + "," + subCategory
                tv_address.text = address
                tvOrderId.text = "# $id"
                tv_user_name.text = user
                tv_description.text = desc
                // A null unit name becomes "", so the range lines show no unit. For example, from
                // 10.0, to 20.0 and unit "kg" give "10.0  kg" and "20.0  kg".
                val unit = if (unit.name != null) unit.name ?: "" else ""
                tvFrom.text = "$from" + "  $unit"
                tvTo.text = "$to" + "  $unit"
                // The price range is hidden only when both ends are exactly 0.0.
                if (from == 0.0 && to == 0.0){
                    amongLayout.visibility = View.GONE
                }else{
                    amongLayout.visibility = View.VISIBLE
                }
                // Only the exact type "request" gets the request label; every other value is shown
                // as an offer.
                tvItemType.text = if (type == "request") this@ItemDetailsActivity.getString(R.string.txtRequest) else this@ItemDetailsActivity.getString(R.string.txtOffer)
                tv_bidding_timeer.text = "$userAds" + " " + this@ItemDetailsActivity.getString(R.string.ad)
                adapter.updateItems(comments)
                // The map button shows only when there is an address text.
                ivViewOnMap.visibility = if(address.isNullOrEmpty()) View.GONE else View.VISIBLE
                commentList = comments

                // With no images the placeholder shows and the slider stays empty.
                if (images.size == 0) {
                    ivPlaceHolder.visibility = View.VISIBLE
                } else {
                    setAdapter(images)
                }
                if (fav == "1") {
                    iv_add_bid_to_fav.setImageResource(R.drawable.ic_favorite)
                } else {
                    iv_add_bid_to_fav.setImageResource(R.drawable.ic_favorite_border)
                }
                // showPhone is a string flag, and only "true" shows the call button.
                if (showPhone == "true") {
                    btn_call.visibility = View.VISIBLE
                } else {
                    btn_call.visibility = View.GONE
                }

                val currentUser = Preferences.user
                // The product's owner gets the delete button, and chat and call are hidden even
                // when showPhone is "true". Anyone else, guests included, sees the favorite icon.
                if (currentUser != null && this.userId == currentUser.id) {
                    iv_add_bid_delete.visibility = View.VISIBLE
                    btn_chat.visibility = View.GONE
                    btn_call.visibility = View.GONE
                } else {
                    iv_add_bid_to_fav.visibility = View.VISIBLE
                }
            }

                hideLoading()
            },
            error = {
                hideLoading()
                showErrorDialog ({
                    it.dismiss()
                },getString(R.string.someThingWrong) ,it.message
                    ,getString(R.string.dialog_ok))
            }
        )
    }


    private fun commentsAdapter() {
        rv_comments.linearLayoutManger(this)
        // Starts empty; the success path of getProductDetails fills it through updateItems.
        adapter = CommentsRecycleAdapter(arrayListOf())
        rv_comments.adapter = adapter
        adapter.setOnItemClickListener(this)
    }



    /**
     * Guests get no response. A logged-in user who taps their own comment opens their profile, and
     * any other comment opens a UserDialog. Both ids are compared as strings.
     */
    override fun onItemClickListener(view: View, model: CommentModel) {
        if (Preferences.isUser){
            if (userId == "${model.userId}"){
                startActivity(intentFor<ProfileActivity>("extra" to "${model.userId}"))
            }else{
                val dialog = UserDialog(this, model)
                dialog.show()
            }
        }
    }
}
