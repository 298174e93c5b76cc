/*
 * Chat record where every field has a default, so the no-argument constructor also works.
 */
package com.cyneno.ardwatalab.data.model

data class ChatModel(
    val image: String = "",
    val msg:String = "",
    val name: String = "",
    val room: String = "",
    val time: String = "",
    val user_id: Int = 0
)
