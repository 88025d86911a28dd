/*
 * Feeds the settings flow into the view model: only Success sets selectPackageName, null becoming
 * empty, while Loading and Error change nothing.
 */
package com.example.radarpro.viewmodel

import com.example.radarpro.data.model.ResultModel
import com.example.radarpro.data.model.SettingsDto
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(private val viewModel: HomeVpnViewModel) :
    FlowCollector<ResultModel<SettingsDto>> {

    override suspend fun emit(value: ResultModel<SettingsDto>) {
        if (value is ResultModel.Success) viewModel.selectPackageName = value.data.packageName ?: ""
    }
}
