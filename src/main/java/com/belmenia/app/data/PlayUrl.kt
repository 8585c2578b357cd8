/*
 * Holds a named URL that Gson reads from JSON and that Android components pass around as a
 * Parcelable. Both fields are nullable.
 */
package com.belmenia.app.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PlayUrl(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("url")
    val url: String? = null
) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // Writes name, then url. createFromParcel reads them back in that same order, so the two
        // must stay in step.
        parcel.writeString(name)
        parcel.writeString(url)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlayUrl> =
            object : Parcelable.Creator<PlayUrl> {

                override fun createFromParcel(source: Parcel): PlayUrl {
                    return PlayUrl(
                        source.readString(),
                        source.readString()
                    )
                }

                override fun newArray(size: Int): Array<PlayUrl?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
