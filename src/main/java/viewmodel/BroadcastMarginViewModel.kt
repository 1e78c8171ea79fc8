package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The room the broadcast list keeps at the live tab's bottom (px; null or 0 when none), shared in the activity. */
class BroadcastMarginViewModel : ViewModel() {
    val marginLiveData = MutableLiveData<Int>()
}
