/*
 * Holds a title string and a boolean flag, which starts false, as LiveData.
 */
package vchat.faceme.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    val titleData = MutableLiveData<String>()
    val flagData = MutableLiveData(false)
}
