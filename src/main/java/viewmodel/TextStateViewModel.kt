package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State the main screen's tabs share through their activity: the height of the bottom bar, which
 * the floating pendants keep clear of (none known reads as 0).
 */
class TextStateViewModel : ViewModel() {
    val bottomBarHeight = MutableLiveData<Int>()
}
