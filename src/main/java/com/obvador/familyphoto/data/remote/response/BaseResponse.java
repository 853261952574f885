/*
 * Empty abstract type that declares no members for subclasses to inherit.
 */
package com.obvador.familyphoto.data.remote.response;

public abstract class BaseResponse {
}
