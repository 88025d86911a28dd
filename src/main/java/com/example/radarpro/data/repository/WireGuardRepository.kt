/*
 * Fetches the backend's location list and settings as cold flows, one HTTP GET per collection, run
 * on the IO dispatcher so collectors on the main thread are not blocked.
 */
package com.example.radarpro.data.repository

import com.example.radarpro.data.model.ResponseLocationDto
import com.example.radarpro.data.model.ResultModel
import com.example.radarpro.data.model.SettingsDto
import com.example.radarpro.remote.ClientConfigs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

class WireGuardRepository @Inject constructor(
    private val client: OkHttpClient,
    private val gson: Gson
) {

    fun getListLocation(): Flow<ResultModel<List<ResponseLocationDto>>> =
        get("locations", object : TypeToken<List<ResponseLocationDto>>() {}.type)

    fun getSettings(): Flow<ResultModel<SettingsDto>> = get("settings", SettingsDto::class.java)

    private fun <T> get(path: String, type: Type): Flow<ResultModel<T>> = flow {
        emit(ResultModel.Loading(true))
        // Any failure, including a non-2xx status turned into an IOException naming the code,
        // becomes an Error value instead of ending the flow.
        val result = try {
            val request = Request.Builder().url("http://${ClientConfigs.serverURL}/$path").build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                ResultModel.Success(gson.fromJson<T>(response.body!!.string(), type))
            }
        } catch (e: Exception) {
            ResultModel.Error(e)
        }
        emit(ResultModel.Loading(false))
        emit(result)
    }.flowOn(Dispatchers.IO)
}
