/*
 * Unchecked exception that carries only a detail message to its superclass.
 */
package com.eldero.android.util.swipeback.fragmentation.helper.internal;

public class InstanceException extends RuntimeException {
    public InstanceException(String detailMessage) {
        super(detailMessage);
    }
}
