/*
 * Base activity that is its own CoroutineScope. Coroutines run on the main dispatcher under a Job
 * created in onCreate and cancelled in onDestroy, so launched work ends with the activity.
 */
package com.jalvora.histor.mvvm.base

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@SuppressLint("Registered")
open class BaseCoroutineActivity : AppCompatActivity(), CoroutineScope {

    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    /**
     * Reading this before onCreate throws, because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        // Cancelled before super so children stop while the activity is still intact.
        job.cancel()
        super.onDestroy()
    }

}
