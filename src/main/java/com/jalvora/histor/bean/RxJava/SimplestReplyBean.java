/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.jalvora.histor.bean.RxJava;

public class SimplestReplyBean {
}
