/*
 * Declares an empty class with no fields or behavior.
 */
package com.jalvora.histor.bean.h100;

public class HSBabyInfo {
}
