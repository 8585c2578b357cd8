/*
 * Holds one chapter record that Gson fills from the JSON keys named in the SerializedName
 * annotations, and lets it be passed through an Android Parcel. writeToParcel writes the ten
 * fields in declaration order, and CREATOR reads them back in that same order, so the two lists
 * must stay aligned.
 */
package com.belmenia.app.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChapterInfo(
    @SerializedName("chapterid")
    val chapterId: Int = 0,
    @SerializedName("mangaid")
    val mangaId: Int = 0,
    @SerializedName("chaptername")
    val chapterName: String = "",
    @SerializedName("geshu")
    val pageCount: Int = 0,
    @SerializedName("createdtime")
    val createdTime: String = "",
    @SerializedName("imageurls")
    val imageUrls: String = "",
    @SerializedName("uptatime")
    val updateTime: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("key")
    val key: String = "",
    @SerializedName("paixuid")
    val sortId: Int = 0
) : Parcelable {

    /**
     * Values are read back by position, not by name, so reordering or adding a field here without
     * the same change in createFromParcel shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(chapterId)
        out.writeInt(mangaId)
        out.writeString(chapterName)
        out.writeInt(pageCount)
        out.writeString(createdTime)
        out.writeString(imageUrls)
        out.writeString(updateTime)
        out.writeString(url)
        out.writeString(key)
        out.writeInt(sortId)
    }

    /**
     * No flags are set because the parcel carries only ints and strings.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR turns it into the static CREATOR field that the Parcelable
     * contract needs.
     */
    companion object CREATOR : Parcelable.Creator<ChapterInfo> {
        override fun createFromParcel(parcel: Parcel): ChapterInfo {
            // The !! calls throw if a null string is read, but writeToParcel only writes the
            // non-null String properties.
            return ChapterInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ChapterInfo?> {
            return arrayOfNulls(size)
        }
    }
}
