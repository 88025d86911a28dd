/*
 * Loads the list of VPN locations, measures each one's latency and exposes the results through
 * data-binding fields and a UI state flow, while also starting and stopping the WireGuard tunnel.
 * Construction starts the location request, and a usable result triggers the latency pass and the
 * settings request. The latency callback fills the list and selects position 0. That selection
 * fires the position callback, which updates the labels and saves the chosen domain and DNS.
 * Failures are published as Error states on uiState.
 */
package com.example.radarpro.viewmodel

import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import com.example.radarpro.data.model.ResponseLocationDto
import com.example.radarpro.data.model.ResultModel
import com.example.radarpro.data.repository.WireGuardRepository
import com.example.radarpro.remote.exceptions.ServerDataException
import com.example.radarpro.services.dns.DnsUtil
import com.example.radarpro.services.wireguard.KillSwitchServer
import com.example.radarpro.services.wireguard.WireGuardUtil
import com.example.radarpro.ui.home_vpn.HomeVpnUiState
import com.example.radarpro.utils.PingUtil
import com.example.radarpro.utils.UserManagerApp
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HomeVpnViewModel @Inject constructor(
  private val repository: WireGuardRepository,
  private val userManager: UserManagerApp,
  private val killSwitchServer: KillSwitchServer,
  val dnsUtil: DnsUtil,
  val wireGuardUtil: WireGuardUtil,
  private val pingUtil: PingUtil
 ) : BaseViewModel(), LifecycleObserver {
  private val _uiState = MutableStateFlow<HomeVpnUiState>(HomeVpnUiState.Create)
  val uiState: StateFlow<HomeVpnUiState> get() = _uiState

  val locationList = ObservableField(listOf<String>())
  /**
   * Raw server locations, replaced only when a response passes the non-empty check. getPing reads
   * it both on first load and on refresh.
   */
  private var location: List<ResponseLocationDto> = mutableListOf()
  /**
   * Locations paired with measured milliseconds. The position callback indexes into this list, so
   * it must be filled before any selection is made.
   */
  var locationLatency: List<Pair<ResponseLocationDto, Long>> = mutableListOf()
  val selectLocationPos = ObservableField<Int?>(-1)
  val selectLocationText = ObservableField("")
  val selectLocationLatencyText = ObservableField("")
  val showRetry = ObservableField(false)
  var selectPackageName = ""
 init {
   // Keep the selected location's labels and stored connection data in sync with the chosen position
   selectLocationPos.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
     override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
       // A null position, as set by refreshLocation, is read as index 0.
       val position = selectLocationPos.get() ?: 0
       selectLocationText.set(locationLatency[position].first.loc ?: "")
       selectLocationLatencyText.set("(${locationLatency[position].second} ms)")
       userManager.saveUrlSelected(locationLatency[position].first.domainData)
       userManager.saveDnsSelected(locationLatency[position].first.dns)
     }
   })
   init()
}
  fun init() {
    getListLocation()
  }
  private fun getListLocation() {
    viewModelScope.launch {
        repository.getListLocation().collect { result ->
          when (result) {
            is ResultModel.Loading -> progress.set(result.show)
            is ResultModel.Success -> {
              // Only the first entry's domain is checked. Later entries with empty domains are
              // still accepted.
              if((result.data.isNullOrEmpty()) || (result.data[0].domain.isNullOrEmpty()) ) {
                _uiState.value = HomeVpnUiState.Error(ServerDataException())
              } else {
                location = result.data
                // Progress stays on until the ping callback turns it off.
                progress.set(true)
                getPing()
                getSettings()
              }
            }
            is ResultModel.Error -> {
              _uiState.value = HomeVpnUiState.Error(result.error)
              showRetry.set(true)
            }
          }
      }
    }
  }
  /**
   * Collection is handed to SettingsCollector with this view model as its target.
   */
  private fun getSettings() {
    viewModelScope.launch {
      repository.getSettings().collect(
        SettingsCollector(this@HomeVpnViewModel)
      )
    }
  }

  fun disconnect() {
    wireGuardUtil.deactivate()
  }
  fun connect() {
    // The display label is saved before activation, so it reflects the selection at the moment of
    // connecting.
    userManager.saveVpnName(selectLocationText.get() ?: "")
    // Success needs no action here. Loading drives the progress flag and Error goes to uiState.
    wireGuardUtil.activate { result ->
      when (result) {
        is ResultModel.Success -> {  }
        is ResultModel.Loading -> progress.set(result.show)
        is ResultModel.Error -> _uiState.value = HomeVpnUiState.Error(result.error)
      }
    }
  }
  fun refreshLocation() {
    viewModelScope.launch {
      progress.set(true)
      // ObservableField notifies only on a changed value, so clearing to null makes the later
      // set(0) fire the callback again.
      selectLocationPos.set(null)
      getPing()
    }
  }
  private fun getPing() {
    pingUtil.getLatency(location) { listData ->
      locationLatency = listData
      val listItem = mutableListOf<String>()
      locationLatency.forEach {
        listItem.add("(${it.second} ms) ${it.first.loc ?: ""}")
      }
      locationList.set(listItem)
      // Choosing the first entry triggers the position callback, which updates the labels and
      // stored connection data.
      selectLocationPos.set(0)
      progress.set(false)
    }
  }
}
