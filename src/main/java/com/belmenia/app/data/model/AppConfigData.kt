package com.belmenia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 应用配置数据
 */
data class AppConfigData(
    @SerializedName("app")
    val apiUrl: ApiUrlConfig,
    
    @SerializedName("huancun")
    val huancun: Int? = 259200,

    @SerializedName("banben")
    val version: String,
    
    @SerializedName("qiangzhi")
    val qianggeng: Int,
    
    @SerializedName("xinyonghu")
    val xinyonghu: Int,
    
    @SerializedName("channels")
    val channels: List<String>,
    
    @SerializedName("ranks")
    val ranks: List<String>,
    
    @SerializedName("fenlei")
    val categories: List<String>,
    
    @SerializedName("filters")
    val filters: List<FilterConfig>? = null,
    
    @SerializedName("guanggao")
    val advertisements: List<AdvertisementConfig>
)
