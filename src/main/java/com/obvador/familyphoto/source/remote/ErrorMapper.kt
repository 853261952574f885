package com.obvador.familyphoto.source.remote

import com.obvador.familyphoto.utils.ignoreException
import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException

/**
 * Maps any throwable to an ApiException. One that is already an ApiException is returned
 * unchanged, so mapping twice never nests.
 */
fun toAppError(throwable: Throwable): ApiException =
    when (throwable) {
        is ApiException -> {
            throwable
        }
        is IOException -> {
            // Every IOException subtype counts as a network error.
            ApiException.networkError(throwable)
        }
        is HttpException -> {
            val response = throwable.response()
            val httpCode = throwable.code()
            if (response?.errorBody() == null) {
                // The created exception is not used
                ApiException.httpError(response, httpCode)
            }

            // Try to grab server's error response if there is one
            var strErrorResponse = ""
            // If reading the body fails, the text stays empty and parsing still goes ahead.
            try {
                strErrorResponse = response?.errorBody()?.string() ?: ""
            } catch (ignore: Exception) {
                ignoreException(ignore)
            }
            // A parse failure yields an empty ServerErrorResponse rather than null. The server
            // branch is then taken, and its message may be null.
            val serverErrorResponse: ServerErrorResponse? = try {
                Gson().fromJson(
                    strErrorResponse,
                    ServerErrorResponse::class.java
                )
            } catch (ignore: Exception) {
                ignoreException(ignore)
                ServerErrorResponse()
            }
            // The HTTP branch is reached only when parsing returns null without throwing.
            if (serverErrorResponse != null) {
                ApiException.serverError(serverErrorResponse, httpCode)
            } else {
                ApiException.httpError(response, httpCode)
            }
        }
        else -> {
            // Any other throwable becomes unexpected and keeps the original as its cause.
            ApiException.unexpectedError(throwable)
        }
    }
