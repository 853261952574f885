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
            // A body that is not JSON (a plain error page) yields null, like an empty one.
            val serverErrorResponse: ServerErrorResponse? = try {
                Gson().fromJson(
                    strErrorResponse,
                    ServerErrorResponse::class.java
                )
            } catch (ignore: Exception) {
                ignoreException(ignore)
                null
            }
            // Without a server response, the error keeps the HTTP status message.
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
