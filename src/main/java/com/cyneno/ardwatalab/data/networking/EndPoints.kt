/*
 * Declares the app's HTTP API as a Retrofit interface: each suspend method maps to one request
 * whose relative path comes from a ConstantUtils constant or, in a few cases, a string literal,
 * and is resolved against the base URL of the Retrofit instance that creates it. Plain values
 * travel as form-urlencoded POST fields or as URL query parameters, while calls that upload files
 * use multipart parts that must be wrapped in RequestBody. Every call returns a retrofit2
 * Response, so callers check the HTTP status and read body() themselves. Most bodies decode into
 * BaseModel, but a few use RatingBaseModel, BadgeModel or ForgetPasswordModel instead.
 */
package com.cyneno.ardwatalab.data.networking

import com.cyneno.ardwatalab.base.RatingBaseModel
import com.cyneno.ardwatalab.data.model.BadgeModel
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.ChatHeadModel
import com.cyneno.ardwatalab.data.model.ForgetPasswordModel
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.model.MessagesModel
import com.cyneno.ardwatalab.data.model.NotificationModel
import com.cyneno.ardwatalab.data.model.Ratings
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.model.productDetails.ProductDetails
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.utilites.ConstantUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface EndPoints {
    /**
     * GET with no parameters; the about-us content arrives as a String inside BaseModel, and
     * getTerms below follows the same shape.
     */
    @GET(ConstantUtils.aboutUs)
    suspend fun getAboutUs(): Response<BaseModel<String>>
    @GET(ConstantUtils.appTerms)
    suspend fun getTerms(): Response<BaseModel<String>>
    /**
     * Multipart request: each text value must be passed as a RequestBody, and Retrofit names its
     * part from the annotation value, e.g. "company_id". The file list is unnamed, so each
     * MultipartBody.Part must already carry its own form-data name.
     */
    @POST(ConstantUtils.completeSign)
    @Multipart
    suspend fun completeSignUp(
        @Part("company_id") company_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("experience") experience: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("address") address: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("category_id") category_id: RequestBody,
        @Part("able") able: RequestBody,
        @Part("commercial") commercial: RequestBody,
        @Part("subcategory") subcategory: RequestBody,
        @Part file: MutableList<MultipartBody.Part>
    ): Response<BaseModel<UserModel>>

    /**
     * The reply uses RatingBaseModel rather than BaseModel, so the rating list is parsed with a
     * different wrapper.
     */
    @POST(ConstantUtils.myRatings)
    @FormUrlEncoded
    suspend fun myRatings(
        @Field("user_id") userId: String,
    ): Response<RatingBaseModel<ArrayList<Ratings>>>

    /**
     * Decodes straight into BadgeModel, with no BaseModel wrapper.
     */
    @POST(ConstantUtils.unReadNotification)
    @FormUrlEncoded
    suspend fun unReadNotification(
        @Field("user_id") user_id: String,
    ): Response<BadgeModel>

    /**
     * rate is typed String, so a numeric rating has to be converted to text before this call.
     */
    @POST(ConstantUtils.postRate)
    @FormUrlEncoded
    suspend fun postRate(
        @Field("user_id") userId: String,
        @Field("rate_id") rate_id: String,
        @Field("rate") rate: String,
        @Field("comment") comment: String,
    ): Response<BaseModel<String>>

    @GET(ConstantUtils.unitsProduct)
    suspend fun getUnits(): Response<BaseModel<ArrayList<CategoriesModel>>>

    /**
     * checkCode, resetPassword and forgetPassword all decode into ForgetPasswordModel rather than
     * BaseModel.
     */
    @POST(ConstantUtils.checkCode)
    @FormUrlEncoded
    suspend fun checkCode(
        @Field("user_id") user_id: String,
        @Field("code") code: String,
    ): Response<ForgetPasswordModel>

    @POST(ConstantUtils.resetPassword)
    @FormUrlEncoded
    suspend fun resetPassword(
        @Field("user_id") user_id: String,
        @Field("password") password: String,
    ): Response<ForgetPasswordModel>

    @POST(ConstantUtils.forgetPassword)
    @FormUrlEncoded
    suspend fun forgetPassword(
        @Field("email") email: String
    ): Response<ForgetPasswordModel>

    /**
     * login and signIn below post to the same path with the same four fields and the same response
     * type.
     */
    @POST(ConstantUtils.login)
    @FormUrlEncoded
    suspend fun login(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String,
    ): Response<BaseModel<UserModel>>


    /**
     * The room sent here is the same field that getMessages sends, together with user_id, to list
     * messages.
     */
    @POST(ConstantUtils.sentMessage)
    @FormUrlEncoded
    suspend fun sentMessage(
        @Field("sender_id") sender_id: String,
        @Field("receiver_id") receiver_id: String,
        @Field("room") room: String,
        @Field("msg") msg: String,
    ): Response<BaseModel<MessagesModel>>

    /**
     * getMyChat and myChatsHead both send only user_id and decode the same ChatHeadModel list, but
     * post to different ConstantUtils paths.
     */
    @POST(ConstantUtils.getMyChat)
    @FormUrlEncoded
    suspend fun getMyChat(
        @Field("user_id") userId: String
    ): Response<BaseModel<ArrayList<ChatHeadModel>>>

    @POST(ConstantUtils.deleteNotification)
    @FormUrlEncoded
    suspend fun deleteNotification(
        @Field("notification_id") notification_id: String
    ): Response<BaseModel<String>>


    @POST(ConstantUtils.login)
    @FormUrlEncoded
    suspend fun signIn(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Response<BaseModel<UserModel>>

    @POST(ConstantUtils.myChatsHead)
    @FormUrlEncoded
    suspend fun myChatsHead(
        @Field("user_id") userId: String
    ): Response<BaseModel<ArrayList<ChatHeadModel>>>

    @POST(ConstantUtils.signUp)
    @FormUrlEncoded
    suspend fun signUp(
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("email") email: String,
        @Field("type") type: String,
        @Field("cities") cities: String,
        @Field("country_id") countryId: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Response<BaseModel<UserModel>>


    @Multipart
    @POST(ConstantUtils.updateProfile)
    suspend fun updateProfile(
        @Part("view_phone") show_phone: RequestBody? = null,
        @Part("user_id") userId: RequestBody? = null,
        @Part("phone") phone: RequestBody? = null,
        @Part("email") email: RequestBody? = null,
        @Part("name") name: RequestBody? = null,
        @Part("cities") city_id: RequestBody? = null,
        @Part("country_id") countryId: RequestBody? = null,
        @Part image: MultipartBody.Part? = null
    ): Response<BaseModel<UserModel>>

    /**
     * Unlike updateProfile, every part here is required. The reply is a BaseModel nested inside
     * another BaseModel, the same as addProduct, and delete_images travels as one RequestBody
     * beside the new file parts.
     */
    @Multipart
    @POST(ConstantUtils.updateProduct)
    suspend fun updateProduct(
        @Part("product_id") productId: RequestBody,
        @Part("type") adType: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("sub_category_id") sub_category_id: RequestBody,
        @Part("city_id") city_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody,
        @Part("address") address: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("from") from: RequestBody,
        @Part("to") to: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("show_phone") show_phone: RequestBody,
        @Part("unit_id") unit_id: RequestBody,
        @Part file: List<MultipartBody.Part>,
        @Part("delete_images") deletedFiles: RequestBody
    ): Response<BaseModel<BaseModel<String>>>

    /**
     * Posts to the same path as updateProfile but carries the contractor fields. view_phone,
     * subcategory, the file list and delete_images have no defaults and are always sent, while the
     * nullable parts are omitted when null. Both file and image are unnamed parts, so each one
     * must carry its own form-data name.
     */
    @Multipart
    @POST(ConstantUtils.updateProfile)
    suspend fun updateContractorProfile(
        @Part("user_id") userId: RequestBody? = null,
        @Part("phone") phone: RequestBody? = null,
        @Part("email") email: RequestBody? = null,
        @Part("name") name: RequestBody? = null,
        @Part("cities") city_id: RequestBody? = null,
        @Part("country_id") countryId: RequestBody? = null,
        @Part("company_name") company_name: RequestBody? = null,
        @Part("experience") experience: RequestBody? = null,
        @Part("address") address: RequestBody? = null,
        @Part("commercial") commercial: RequestBody? = null,
        @Part("desc") desc: RequestBody? = null,
        @Part("able") able: RequestBody? = null,
        @Part("view_phone") show_phone: RequestBody,
        @Part("subcategory") subcategory: RequestBody,
        @Part file: MutableList<MultipartBody.Part>,
        @Part image: MultipartBody.Part? = null,
        @Part("delete_images") deletedFiles: RequestBody,
    ): Response<BaseModel<UserModel>>

    /**
     * The request sends both user_id and rate_id, and the reply decodes into a single Profile.
     */
    @POST(ConstantUtils.userProfile)
    @FormUrlEncoded
    suspend fun getUserProfile(
        @Field("user_id") userId: String,
        @Field("rate_id") rate_id: String,
    ): Response<BaseModel<Profile>>

    @POST(ConstantUtils.myFavorites)
    @FormUrlEncoded
    suspend fun getMyFavorites(
        @Field("user_id") userId: String
    ): Response<BaseModel<ArrayList<HomeModel>>>

    @POST(ConstantUtils.getMessages)
    @FormUrlEncoded
    suspend fun getMessages(
        @Field("user_id") userId: String,
        @Field("room") room: String
    ): Response<BaseModel<ArrayList<MessagesModel>>>

    @POST(ConstantUtils.myProducts)
    @FormUrlEncoded
    suspend fun getMyProducts(
        @Field("user_id") userId: String
    ): Response<BaseModel<ArrayList<HomeModel>>>

    /**
     * The reply decodes into a list of NotificationModel, not a comment model.
     */
    @POST(ConstantUtils.addComment)
    @FormUrlEncoded
    suspend fun addComment(
        @Field("user_id") userId: String,
        @Field("product_id") product_id: String,
        @Field("comment") comment: String,
    ): Response<BaseModel<ArrayList<NotificationModel>>>

    @POST(ConstantUtils.notificaiton)
    @FormUrlEncoded
    suspend fun getNotification(
        @Field("user_id") userId: String
    ): Response<BaseModel<ArrayList<NotificationModel>>>

    /**
     * The path is a literal rather than a ConstantUtils constant; the device_id field carries the
     * value passed as deviceToken.
     */
    @POST("log-out")
    @FormUrlEncoded
    suspend fun logOut(
        @Field("user_id") userId: String, @Field("device_id") deviceToken: String
    ): Response<BaseModel<MessagesModel>>


    /**
     * Mixed encoding: user_id goes in the URL query string while product_id goes in the form body,
     * e.g. POST to the path with ?user_id=5 and body product_id=9. favoriteToggle and
     * deleteProduct split their values the same way.
     */
    @POST(ConstantUtils.productDetails)
    @FormUrlEncoded
    suspend fun getProductDetails(
        @Query("user_id") userId: String, @Field("product_id") product_id: String
    ): Response<BaseModel<ProductDetails>>

    @POST(ConstantUtils.favoriteToggle)
    @FormUrlEncoded
    suspend fun favoriteToggle(
        @Query("user_id") userId: String, @Field("product_id") product_id: String,
    )
            : Response<BaseModel<HomeModel>>

    @POST(ConstantUtils.deleteProduct)
    @FormUrlEncoded
    suspend fun deleteProduct(
        @Query("user_id") userId: String, @Field("product_id") product_id: String,
    )
            : Response<BaseModel<HomeModel>>


    /**
     * Countries, cities, sub-categories, categories and units all decode into lists of
     * CategoriesModel.
     */
    @GET(ConstantUtils.countriesWithCities)
    suspend fun getCountries(): Response<BaseModel<ArrayList<CategoriesModel>>>

    @POST(ConstantUtils.getCities)
    @FormUrlEncoded
    suspend fun getCities(@Field("country_id") country_id: String): Response<BaseModel<ArrayList<CategoriesModel>>>

    /**
     * A literal path, like logOut; the category_id field carries the value passed as catId.
     */
    @POST("get-sub-categories")
    @FormUrlEncoded
    suspend fun getSubCategories(@Field("category_id") catId: String): Response<BaseModel<ArrayList<CategoriesModel>>>

    @GET(ConstantUtils.categories)
    suspend fun getCats(): Response<BaseModel<ArrayList<CategoriesModel>>>

    @POST(ConstantUtils.home)
    @FormUrlEncoded
    suspend fun getHome(@Field("sub_category_id") sub_category_id: String): Response<BaseModel<ArrayList<HomeModel>>>


    /**
     * POST without form encoding: all seven filters travel as query parameters and no form fields
     * are sent. Retrofit drops a query parameter only when its value is null, and these are
     * non-null Strings, so every key is always present in the URL.
     */
    @POST(ConstantUtils.mainSearch)
    suspend fun getSearchResult(
        @Query("type") type: String,
        @Query("category_id") category_id: String,
        @Query("sub_category_id") sub_category_id: String,
        @Query("country_id") country_id: String,
        @Query("city_id") city_id: String,
        @Query("name") name: String,
        @Query("id") id: String,
    ): Response<BaseModel<ArrayList<HomeModel>>>

    /**
     * Four form fields are sent; the reply is a BaseModel holding a String.
     */
    @POST(ConstantUtils.contactUs)
    @FormUrlEncoded
    suspend fun contactUs(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("message") message: String,
    )
            : Response<BaseModel<String>>

    /**
     * Takes the same parts as updateProduct except product_id and delete_images. The file parts
     * are unnamed, so each Part must carry its own form-data name.
     */
    @POST(ConstantUtils.addProduct)
    @Multipart
    suspend fun addProduct(
        @Part("type") adType: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("sub_category_id") sub_category_id: RequestBody,
        @Part("city_id") city_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody,
        @Part("address") address: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("from") from: RequestBody,
        @Part("to") to: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("show_phone") show_phone: RequestBody,
        @Part("unit_id") unit_id: RequestBody,
        @Part file: MutableList<MultipartBody.Part>
    ): Response<BaseModel<BaseModel<String>>>

}
