/*
 * Declares an empty utility class with no members.
 */
package com.jalvora.histor.utils;

public class BugtagsUtils {
}
