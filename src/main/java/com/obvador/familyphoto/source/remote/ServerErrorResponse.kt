/*
 * Holds a server error body's optional message and error list, as read by Gson.
 */
package com.obvador.familyphoto.source.remote

data class ServerErrorResponse(
    val message: String? = null,
    val errors: List<String>? = null
)
