/*
 * Holds one item decoded from JSON by Gson, and makes it Parcelable by hand so it can travel
 * through Android parcels. The SerializedName keys map server keys onto properties with other
 * names; for example, JSON "remarks" fills newchapter and JSON "newchapter" fills zuozhe.
 * writeToParcel and Creator.createFromParcel must handle fields in exactly the same order, because
 * the parcel carries no field names. The nested PlayUrl list goes through a presence flag and a
 * count.
 */
package com.belmenia.app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MangaItem(
    @SerializedName("videoId") val manhuaid: Int,
    @SerializedName("videoName") val manhuaming: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("newchapter") val zuozhe: String? = null,
    @SerializedName("lunbotu") val lunbotu: String? = null,
    @SerializedName("fengmiantu") val fengmiantu: String? = null,
    @SerializedName("updatedtime") val updatedtime: String? = null,
    @SerializedName("zhuangtai") val zhuangtai: String? = null,
    @SerializedName("blurb") val description: String? = null,
    @SerializedName("remarks") val newchapter: String? = null,
    @SerializedName("typeName") val fenlei: String? = null,
    @SerializedName("subTypeName") val subTypeName: String? = null,
    @SerializedName("shortBlurb") val shortBlurb: String? = null,
    @SerializedName("actor") val actor: String? = null,
    @SerializedName("region") val region: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("score") val score: String? = null,
    @SerializedName("playUrlList") val playUrl: List<PlayUrl>? = null,
    @SerializedName("createdtime") val createdtime: String? = null
) : Parcelable {

    /**
     * The order of these writes is the parcel format, and createFromParcel reads the fields back
     * by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(manhuaid)
        parcel.writeString(manhuaming)
        parcel.writeString(name)
        parcel.writeString(zuozhe)
        parcel.writeString(lunbotu)
        parcel.writeString(fengmiantu)
        parcel.writeString(updatedtime)
        parcel.writeString(zhuangtai)
        parcel.writeString(description)
        parcel.writeString(newchapter)
        parcel.writeString(fenlei)
        parcel.writeString(subTypeName)
        parcel.writeString(shortBlurb)
        parcel.writeString(actor)
        parcel.writeString(region)
        parcel.writeString(year)
        parcel.writeString(score)
        // Writes 0 for a null list, or 1 followed by the size and each element. An empty list is
        // written as 1 and then 0, and it is read back as an empty list, not as null.
        if (playUrl == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(playUrl.size)
            for (p in playUrl) {
                // Each PlayUrl writes its own fields inline with no type tag, so the reader must
                // use PlayUrl.CREATOR directly.
                p.writeToParcel(parcel, flags)
            }
        }
        // createdtime comes after the list, so the reader must read it after the list as well.
        parcel.writeString(createdtime)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    class Creator : Parcelable.Creator<MangaItem> {
        override fun createFromParcel(parcel: Parcel): MangaItem {
            // The reads are positional and follow the constructor's parameter order, which matches
            // the write order. If the fields are reordered in one place but not the other, the
            // values shift into the wrong properties.
            return MangaItem(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // For example, a list of two items is read as the ints 1 and 2, followed by
                    // two PlayUrl records.
                    val size = parcel.readInt()
                    val list = ArrayList<PlayUrl>(size)
                    for (i in 0 until size) {
                        list.add(PlayUrl.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls with the requested size, which the Parcelable.Creator contract
         * needs for arrays.
         */
        override fun newArray(size: Int): Array<MangaItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field on MangaItem, which is where Android's Parcelable
         * mechanism looks it up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MangaItem> = Creator()
    }
}
