/*
 * Reads the object's generic superclass through reflection and builds the requested type argument
 * with its no-argument constructor.
 */
package com.jalvora.histor.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Makes the i-th type argument of an object's generic superclass (an MVP screen's presenter or
 * model), or gives null when that is not possible.
 */
public class TUtil {

    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            // Only the direct superclass is checked: a class two levels below the generic base
            // gets a plain Class here, and null back.
            Type type = o.getClass().getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                return null;
            }
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[i];
            if (!(arg instanceof Class)) {
                return null;
            }
            // Needs an accessible no-argument constructor. Without one, or for an index out of
            // range, the exception is caught and null is returned.
            return ((Class<T>) arg).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
