/*
 * Builds the home screen by hand: observable fields drive the location label, spinner and retry
 * button, collected flows drive the error text and DNS label, and buttons call into the view
 * model, except DNS, which first needs VPN consent.
 */
package com.example.radarpro.ui.home_vpn

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.Observable
import androidx.lifecycle.viewModelScope
import com.example.radarpro.App
import com.example.radarpro.R
import com.example.radarpro.utils.ServiceState
import kotlinx.coroutines.launch

class HomeVpnFragment : Fragment() {

    /**
     * Made on first use, after the activity is attached; since App builds a fresh view model per
     * call, this fragment keeps its own.
     */
    val viewModel by lazy { (activity.application as App).homeVpnViewModel() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_vpn, container, false)
        val location = view.findViewById<TextView>(R.id.location)!!
        val progress = view.findViewById<View>(R.id.progress)!!
        val retry = view.findViewById<View>(R.id.retry)!!
        val error = view.findViewById<TextView>(R.id.error)!!
        val dns = view.findViewById<TextView>(R.id.dns)!!

        bind(viewModel.selectLocationText, viewModel.selectLocationLatencyText) {
            location.text =
                "${viewModel.selectLocationText.get()} ${viewModel.selectLocationLatencyText.get()}"
        }
        bind(viewModel.progress) { progress.visibility = visibleIf(viewModel.progress.get()) }
        bind(viewModel.showRetry) { retry.visibility = visibleIf(viewModel.showRetry.get()) }
        // viewModelScope runs on the main dispatcher, so the collectors may touch views directly.
        viewModel.viewModelScope.launch {
            // Any state that is not Error clears the text, as the cast with as? gives null.
            viewModel.uiState.collect { error.text = (it as? HomeVpnUiState.Error)?.error?.message }
        }
        viewModel.viewModelScope.launch {
            viewModel.dnsUtil.state.collect {
                dns.setText(if (it == ServiceState.Connected) R.string.dns_off else R.string.dns_on)
            }
        }

        retry.setOnClickListener {
            // Hidden before init, and the test shows it stays hidden if the retried load fails
            // with an empty list.
            viewModel.showRetry.set(false)
            viewModel.init()
        }
        view.findViewById<View>(R.id.locations)!!.setOnClickListener {
            // A snapshot, so the label and index passed on match the items the dialog shows.
            val items = viewModel.locationList.get().toTypedArray()
            AlertDialog.Builder(activity)
                .setItems(items) { _, which -> LocationSelectAction(this)(items[which], which) }
                .show()
        }
        view.findViewById<View>(R.id.refresh)!!.setOnClickListener { viewModel.refreshLocation() }
        view.findViewById<View>(R.id.connect)!!.setOnClickListener { viewModel.connect() }
        view.findViewById<View>(R.id.disconnect)!!.setOnClickListener { viewModel.disconnect() }
        dns.setOnClickListener {
            // prepare returns an intent only while the app lacks VPN consent; null means it is
            // held already.
            val consent = VpnService.prepare(activity)
            if (consent != null) startActivityForResult(consent, 0) else switchDns()
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refused consent leaves DNS as it was.
        if (resultCode == Activity.RESULT_OK) switchDns()
    }

    private fun switchDns() {
        viewModel.dnsUtil.switchDnsService()
        viewModel.dnsUtil.updateShortcut()
    }

    private fun visibleIf(shown: Boolean?) = if (shown == true) View.VISIBLE else View.GONE

    // Shows the fields now, and again on the UI thread whenever one of them changes.
    private fun bind(vararg fields: Observable, show: () -> Unit) {
        show()
        fields.forEach {
            it.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    // activity is null after detaching, so late changes are dropped; on the UI
                    // thread runOnUiThread runs show at once.
                    activity?.runOnUiThread(show)
                }
            })
        }
    }
}
