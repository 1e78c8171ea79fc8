// Stand-in for the maker's Flerken SDK: reading the body of an upload failed.
package com.netease.gpdd.flerken.network

class InputReadError(message: String, cause: Throwable) : Exception(message, cause)
