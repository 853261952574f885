/*
 * Carries one of four error kinds from the remote layer. Each factory function fills only the
 * fields that its kind needs, and message reads its text from the field that matches the kind.
 */
package com.obvador.familyphoto.source.remote

import retrofit2.Response

class ApiException(
    private val errorType: ErrorType,
    private val serverErrorResponse: ServerErrorResponse? = null,
    private val response: Response<*>? = null,
    val httpCode: Int = 0,
    cause: Throwable? = null
) :
    RuntimeException(cause?.message, cause) {

    /**
     * The message is computed on each read. For SERVER it is the first entry of errors, so a body
     * that has only a message and no errors list yields null.
     */
    override val message: String?
        get() = when (errorType) {
            ErrorType.SERVER -> {
                // Could be null
                serverErrorResponse?.errors?.getOrNull(0)
            }
            ErrorType.HTTP -> {
                response?.message()
            }
            ErrorType.NETWORK, ErrorType.UNEXPECTED -> {
                // Could be null
                cause?.message
            }
        }
    companion object {
        fun serverError(
            serverErrorResponse: ServerErrorResponse,
            httpCode: Int
        ) =
            ApiException(ErrorType.SERVER, serverErrorResponse, httpCode = httpCode)

        fun httpError(
            response: Response<*>?,
            httpCode: Int
        ) =
            ApiException(ErrorType.HTTP, response = response, httpCode = httpCode)

        /**
         * httpCode stays 0 here and in unexpectedError, since only serverError and httpError pass
         * one.
         */
        fun networkError(cause: Throwable) =
            ApiException(ErrorType.NETWORK, cause = cause)

        fun unexpectedError(cause: Throwable) =
            ApiException(ErrorType.UNEXPECTED, cause = cause)
    }
}
