/*
 * Pairs a problem name with a mutable selected flag.
 */
package com.jalvora.histor.feedback.bean

data class HSProblemBean(
    var problemName: String,
    var selected: Boolean
)
