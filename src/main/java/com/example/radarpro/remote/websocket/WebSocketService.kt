/*
 * Declares an empty interface with no members in this package.
 */
package com.example.radarpro.remote.websocket

interface WebSocketService
