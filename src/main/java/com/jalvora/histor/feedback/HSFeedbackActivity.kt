package com.jalvora.histor.feedback

/**
 * Top-level constant, usable across this package without an activity instance.
 */
const val MAXNUM = 240
