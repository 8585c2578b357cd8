/*
 * Lists the devices recorded as referred by this device. It posts the device id to the server's
 * recommend-list endpoint and parses the reply's data array into adapter items. An empty-state
 * label shows when nothing comes back. The load runs in lifecycleScope, so it is cancelled when
 * the activity is destroyed.
 */
package com.belmenia.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.DeviceAdapter
import app.settings.AppConfigHelper
import app.startup.DeviceIdStore
import com.belmenia.app.R
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/**
 * The devices this device referred, as the server lists them for its device code.
 */
class PromotionListActivity : AppCompatActivity() {

    private val deviceAdapter = DeviceAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_list)
        findViewById<TextView>(R.id.promotion_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.promotion_list).apply {
            layoutManager = LinearLayoutManager(this@PromotionListActivity)
            adapter = deviceAdapter
        }
        val empty = findViewById<TextView>(R.id.promotion_empty)
        // The list is filled and the empty label set only after the request finishes. Until then,
        // the list stays empty and the label keeps its layout visibility.
        lifecycleScope.launch {
            val items = loadDevices()
            deviceAdapter.setItems(items)
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private suspend fun loadDevices(): List<DeviceAdapter.Item> {
        // With no stored device id there is nothing to ask for, so the empty state is shown
        // without a request.
        val deviceId = DeviceIdStore.getInstance().getDeviceId() ?: return emptyList()
        val url = "${AppConfigHelper.getOtherUrl(this)}/vc/api/$packageName/user/recommend-list"
        val body = JsonObject().apply { addProperty("deviceCode", deviceId) }.toString()
        val result = NetworkUtils.post(url, body, mapOf("Content-Type" to "application/json"))
        if (!result.isSuccess) return emptyList()
        // An unexpected reply shape, such as a missing data array or a row without deviceCode or
        // recommendAt, is caught and shown as an empty list.
        return try {
            JsonParser.parseString(result.body).asJsonObject.getAsJsonArray("data").map {
                val row = it.asJsonObject
                DeviceAdapter.Item(row.get("deviceCode").asString, row.get("recommendAt").asString)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
