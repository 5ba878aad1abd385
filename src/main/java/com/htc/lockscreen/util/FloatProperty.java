/*
 * Adapts Property to a primitive float setter: set unboxes the Float into the abstract setValue,
 * so a null value throws.
 */
package com.htc.lockscreen.util;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(final String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(final T object, final Float value) {
        setValue(object, value);
    }

    public abstract void setValue(T object, float value);

}
