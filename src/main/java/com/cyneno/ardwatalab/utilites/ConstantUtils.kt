/*
 * Holds compile-time string constants: EndPoint, a base URL, and the relative path segments of the
 * backend's endpoints. Because each is a const val, its value is inlined where it is used, so
 * changing one requires recompiling every caller.
 */
package com.cyneno.ardwatalab.utilites

object ConstantUtils {

    /**
     * The trailing slash matters: under standard relative URL resolution, a segment such as "home"
     * resolves beneath the api path instead of replacing its last segment.
     */
    const val EndPoint = "https://backend.example/api/"

    /**
     * Names and values differ, for example countriesWithCities holds "countries", so match server
     * paths by value.
     */
    const val countriesWithCities = "countries"

    const val getCities = "get-cities"

    const val home = "home"

    const val signUp = "sign-up"

    const val login = "sign-in"

    const val categories = "categories"

    const val unitsProduct = "units"

    const val addProduct = "add-product"

    const val aboutUs = "about-us"

    const val contactUs = "Call-us"

    const val appTerms = "terms"

    const val mainSearch = "main-search"

    const val myProducts = "my-products"

    const val deleteProduct = "delete-product"

    const val userProfile = "user-profile"

    const val updateProduct = "update-product"

    const val productDetails = "view-product"

    const val myFavorites = "my-favourites"

    const val sentMessage = "sent-message"

    const val getMessages = "get-messages"

    const val myChatsHead = "my-chats"

    const val favoriteToggle = "post-favourite"

    const val resetPassword = "reset-password"

    const val updateProfile = "update-profile"

    const val forgetPassword = "forget-password"

    const val checkCode = "check-code"

    const val completeSign = "complete-sign"

    const val deleteNotification = "delete-notifications"

    const val unReadNotification = "unread-notification"

    const val notificaiton = "user-notification"

    const val postRate = "post-rate"

    const val myRatings = "my-rates"

    const val addComment = "post-comment"

    /**
     * Holds the same string as myChatsHead, so both constants name one path.
     */
    const val getMyChat = "my-chats"


}
