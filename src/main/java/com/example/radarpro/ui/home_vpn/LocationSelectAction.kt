/*
 * Copies the picked entry's loc text, or an empty string, and its position into the fragment's
 * view model; title goes unused.
 */
package com.example.radarpro.ui.home_vpn

internal class LocationSelectAction(private val fragment: HomeVpnFragment) :
    (String, Int) -> Unit {

    override fun invoke(title: String, position: Int) {
        fragment.viewModel.selectLocationText.set(
            fragment.viewModel.locationLatency[position].first.loc ?: ""
        )
        fragment.viewModel.selectLocationPos.set(position)
    }

}
