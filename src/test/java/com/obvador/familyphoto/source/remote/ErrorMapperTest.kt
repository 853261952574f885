/*
 * Pins how toAppError turns a throwable into the app's error. A plain IOException keeps its
 * message and gets httpCode 0. An HttpException carries its status and the first entry of a JSON
 * errors array. An ApiException passes through as the same object.
 */
package com.obvador.familyphoto.source.remote

import android.app.Application
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorMapperTest {
    /**
     * Builds a Retrofit error response with a JSON body and the given status, as a failing call
     * would raise it.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test fun ioExceptionIsANetworkError() {
        val error = toAppError(IOException("offline"))
        assertEquals("offline", error.message)
        assertEquals(0, error.httpCode)
    }

    @Test fun httpErrorTakesTheServersFirstError() {
        val error = toAppError(httpError(422, """{"message":"invalid","errors":["name is taken","too long"]}"""))
        assertEquals(422, error.httpCode)
        assertEquals("name is taken", error.message)
    }

    @Test fun httpErrorWithoutErrorListHasNoMessage() {
        // A JSON body with no errors array gives a null message.
        assertNull(toAppError(httpError(500, "{}")).message)
    }

    @Test fun httpErrorWithAPlainPageKeepsTheHttpMessage() {
        val raw = okhttp3.Response.Builder().code(502).message("Bad Gateway").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://localhost/").build()).build()
        // The HTML body cannot be read as JSON, so the message falls back to the status text of
        // the raw response.
        val error = toAppError(HttpException(Response.error<Any>("<html>down</html>".toResponseBody("text/html".toMediaType()), raw)))
        assertEquals(502, error.httpCode)
        assertEquals("Bad Gateway", error.message)
    }

    @Test fun apiExceptionAndOtherThrowablesKeepTheirCause() {
        val api = ApiException.networkError(IOException("x"))
        assertSame(api, toAppError(api))
        // Any other throwable keeps its own message.
        assertEquals("boom", toAppError(IllegalStateException("boom")).message)
    }
}
