/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvora.histor;

public class DataBindingInfo {
}
