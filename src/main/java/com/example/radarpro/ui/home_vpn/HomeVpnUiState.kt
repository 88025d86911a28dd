/*
 * Create, or Error whose message the home fragment shows.
 */
package com.example.radarpro.ui.home_vpn

sealed class HomeVpnUiState {
    object Create : HomeVpnUiState()
    data class Error(val error: Throwable) : HomeVpnUiState()
}
