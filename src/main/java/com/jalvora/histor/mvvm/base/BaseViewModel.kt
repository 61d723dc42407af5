/*
 * Open ViewModel base that can also observe lifecycles.
 */
package com.jalvora.histor.mvvm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel(), LifecycleObserver
