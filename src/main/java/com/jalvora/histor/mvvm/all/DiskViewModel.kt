/*
 * Fetches the disk list from AllRepository in viewModelScope and publishes both the list and a
 * UIState through LiveData. getDiskList clears the selection, sets LOADING, then reports EMPTY or
 * FINISH by the list size, or FAIL on any exception.
 */
package com.jalvora.histor.mvvm.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.mvvm.base.BaseViewModel
import com.jalvora.histor.mvvm.base.UIState
import com.jalvora.histor.mvvm.repository.AllRepository
import kotlinx.coroutines.launch

class DiskViewModel : BaseViewModel() {
    var uiState: MutableLiveData<UIState> = MutableLiveData()
    var diskList: MutableLiveData<HSH100DiskList> = MutableLiveData()

    // 当前选中的磁盘索引
    var selectPos = -1

    fun getDiskList() {
        selectPos = -1
        viewModelScope.launch {
            try {
                uiState.value = UIState.LOADING
                diskList.value = AllRepository.getDiskList()
                // If the repository returns null, the !! throws and the catch below reports FAIL.
                if (diskList.value!!.disk_list.size == 0) {
                    uiState.value = UIState.EMPTY
                } else {
                    uiState.value = UIState.FINISH
                }
            } catch (e: Exception) {
                uiState.value = UIState.FAIL
            }
        }
    }
}
