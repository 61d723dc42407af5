/*
 * Declares a singleton object with no members.
 */
package com.jalvora.histor.mvvm.local

object AllLocal
