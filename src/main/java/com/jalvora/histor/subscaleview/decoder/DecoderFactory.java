/*
 * Produces a non-null T on demand, declaring the reflective construction exceptions that make may
 * throw.
 */
package com.jalvora.histor.subscaleview.decoder;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {

    @NonNull
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

}
