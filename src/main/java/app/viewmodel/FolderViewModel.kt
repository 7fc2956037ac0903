package app.viewmodel

import androidx.lifecycle.h0
import androidx.lifecycle.t_2
import com.alvizo.cropdemo.mode.FolderEntity

class FolderViewModel : h0() {
    @JvmField
    var folders: t_2<MutableList<FolderEntity>> = t_2()

    init {
        folders.j(mutableListOf())
    }
}
