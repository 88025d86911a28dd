/*
 * Carries a request's progress: Loading on, Loading off, then Success or Error.
 */
package com.example.radarpro.data.model

sealed class ResultModel<out T> {
    data class Loading(val show: Boolean) : ResultModel<Nothing>()
    data class Success<out T>(val data: T) : ResultModel<T>()
    data class Error(val error: Throwable) : ResultModel<Nothing>()
}
