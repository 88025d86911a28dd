/*
 * Carries no state or methods; App hands a new instance to each HomeVpnViewModel.
 */
package com.example.radarpro.services.wireguard

import javax.inject.Inject

class KillSwitchServer @Inject constructor()
