package com.cyneno.ardwatalab.data.model

/**
 * One rating of a user: who rated (name, image), the stars, the comment and when.
 */
data class Ratings(
    val image: String = "",
    val name: String = "",
    val rate: Float = 0f,
    val comment: String = "",
    val date: String = ""
)
