/*
 * Base fragment that creates its ViewModel, of the class each subclass returns from vmClass, in
 * onViewCreated. Reading viewModel before that throws, since it is lateinit.
 */
package com.jalvora.histor.mvvm.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(vmClass())
    }

    abstract fun vmClass(): Class<VM>
    /**
     * Back handling each subclass must supply.
     */
    abstract fun onBackPress()
}
