package ru.yandex.common.cache;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * What CacheProvider keeps: it writes itself out, and its class has a public static READER that
 * reads it back.
 */
public interface Cacheable {

    void writeExternal(ObjectOutput out) throws IOException;

    interface Reader<T> {
        T readExternal(ObjectInput in) throws IOException;
    }
}
