/*
 * Single-method listener that receives one result value of type T.
 */
package com.evveno.constructor.exam.storage.oss;

public interface Callback<T> {
    void onResult(T data);
}
