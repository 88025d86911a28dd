/*
 * One location as Gson parses it from the backend list; any field may be null.
 */
package com.example.radarpro.data.model

data class ResponseLocationDto(
    val loc: String?,
    val domain: String?,
    val domainData: String?,
    val dns: String?,
    val ping_ip: String?
)
