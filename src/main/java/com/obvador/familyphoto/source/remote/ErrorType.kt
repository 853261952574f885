/*
 * Classifies failed calls into four kinds used to label API exceptions.
 */
package com.obvador.familyphoto.source.remote

/** Where a failed call went wrong; ApiException takes its message from a different source for each. */
enum class ErrorType {
    SERVER, HTTP, NETWORK, UNEXPECTED
}
