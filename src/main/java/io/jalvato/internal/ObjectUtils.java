/*
 * Emptiness test for the SDK: the String " " has length 1 and is not empty, and any non-null
 * object of another type, such as 0 or an array, counts as not empty.
 */
package io.jalvato.internal;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    /**
     * True for null and for an empty CharSequence, Collection or Map.
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return object == null;
    }
}
