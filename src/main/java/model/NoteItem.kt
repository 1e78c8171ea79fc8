package model

import com.google.gson.annotations.SerializedName

/** A beat of a saved sheet that holds notes: its index among the beats and its key numbers. */
class NoteItem {
    @SerializedName("index")
    var index: Int = 0

    @SerializedName("notes")
    var notes: List<Int>? = null
}
