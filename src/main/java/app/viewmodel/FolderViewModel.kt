/*
 * Holds a LiveData list of folder entities for observers, set to an empty mutable list at
 * construction so it does not start null.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.alvizo.cropdemo.mode.Document as FolderEntity

class FolderViewModel : ViewModel() {
    @JvmField
    var folders: MutableLiveData<MutableList<FolderEntity>> = MutableLiveData()

    init {
        folders.setValue(mutableListOf())
    }
}
