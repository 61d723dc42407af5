/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.jalvora.histor.h100.newVideo.data;

public class VideoClasssificationBean {
}
