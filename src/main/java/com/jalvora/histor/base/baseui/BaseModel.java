/*
 * Empty marker type that bounds the model type parameter of BaseActivity.
 */
package com.jalvora.histor.base.baseui;

public interface BaseModel {
}
