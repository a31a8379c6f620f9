package com.lorsalin.video.ui.viewmodel

import ad.AdError
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.entity.AppTask
import model.TaskInfo

/** The user's coin tasks from the coin server: the current one (null when all are done) and the sign-in count. */
object TaskManager {

    val currentTask = MutableLiveData<AppTask?>(null)

    private var signCount = 0

    fun currentTask(): LiveData<AppTask?> = currentTask

    fun updateTasks() {
        if (!UserManager.isLoggedIn) {
            signCount = 0
            currentTask.value = null
            return
        }
        CoinSdk.getInstance().fetchTasks(object : DataCallback<TaskInfo> {
            override fun onSaveSucceeded(result: TaskInfo) {
                if (!UserManager.isLoggedIn) return
                signCount = result.signCount
                currentTask.value = result.current?.let { AppTask(it.id) }
            }

            override fun onError(error: AdError) {}
        })
    }

    /** No task left to earn coins with. */
    fun isTaskCompleted(): Boolean = currentTask.value == null

    fun getSignCount(): Int = signCount
}
