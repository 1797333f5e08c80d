package com.kk.dict.utils;

/**
 * Holds a value that a method fills in beside its return value.
 */
public class ValueHolder<T> {

    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
