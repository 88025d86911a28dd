/*
 * Maps SendStatusServer's states onto the ResultModel sequence the view model consumes:
 * Loading(true) at once, then Loading(false) followed by Success on Open or Error on Failure; any
 * other state is ignored.
 */
package com.example.radarpro.services.wireguard

import com.example.radarpro.data.model.ResultModel
import javax.inject.Inject

// Connects by opening the status socket; the WireGuard tunnel itself is a device that these
// machines lack and no registry serves, so none is brought up here.
class WireGuardUtil @Inject constructor(private val sendStatusServer: SendStatusServer) {

    fun activate(result: (ResultModel<Unit>) -> Unit) {
        result(ResultModel.Loading(true))
        sendStatusServer.start { state ->
            when (state) {
                SendStatusServer.State.Open -> {
                    // Loading(false) goes first so the spinner is off before the result is
                    // handled.
                    result(ResultModel.Loading(false))
                    result(ResultModel.Success(Unit))
                }
                is SendStatusServer.State.Failure -> {
                    result(ResultModel.Loading(false))
                    result(ResultModel.Error(state.error))
                }
                else -> {}
            }
        }
    }

    fun deactivate() {
        sendStatusServer.stop()
    }
}
