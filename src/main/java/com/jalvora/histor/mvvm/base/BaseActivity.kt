/*
 * Empty open base activity; subclasses inherit AppCompatActivity behavior unchanged.
 */
package com.jalvora.histor.mvvm.base

import android.annotation.SuppressLint

import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity()
