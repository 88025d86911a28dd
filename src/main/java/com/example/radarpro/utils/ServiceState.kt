/*
 * Connected or Disconnect; DnsService reports Disconnect when it is destroyed.
 */
package com.example.radarpro.utils

enum class ServiceState { Connected, Disconnect }
