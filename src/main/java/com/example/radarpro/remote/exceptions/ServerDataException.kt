/*
 * Signals unusable location data; an empty list from the backend ends in it.
 */
package com.example.radarpro.remote.exceptions

class ServerDataException : Exception("The server sent no usable location")
