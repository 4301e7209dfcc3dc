/*
 * Turns JSON text into typed objects and back through one shared ObjectMapper, reached through the
 * lazily created singleton that get() returns. The constructor sets the mapper up once. Automatic
 * detection of fields, getters, setters and creators is switched off, so only explicitly annotated
 * members take part. Unknown properties in the input are skipped instead of failing the read. Both
 * parse overloads build a JavaType and meet in read(). Reads and writes log an IOException through
 * Utils.e and return null, so callers must treat null as failure.
 */
package ru.yandex.searchlib.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import ru.yandex.searchlib.Utils;

/**
 * JSON for the library's stored data. Only fields marked @JsonProperty are written, and unknown
 * properties are passed over when reading. A failure is logged and gives null.
 */
public class JacksonParser {

    private static JacksonParser instance;
    private final ObjectMapper mapper = new ObjectMapper();

    private JacksonParser() {
        // Visibility NONE for every accessor kind means an unannotated field or method is neither
        // written nor read, while an annotation such as @JsonProperty still brings a member in.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.configure(MapperFeature.AUTO_DETECT_GETTERS, false);
        // Without this, a stored or received document carrying an extra property would throw, and
        // read() would return null for it.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Synchronized so that two threads asking at the same first moment cannot each build a
     * separate mapper.
     */
    public static synchronized JacksonParser get() {
        if (instance == null) {
            instance = new JacksonParser();
        }
        return instance;
    }

    public <T> T parse(String json, TypeReference<T> type) {
        return read(json, mapper.getTypeFactory().constructType(type));
    }

    public <T> T parse(String json, Class<T> type) {
        return read(json, mapper.getTypeFactory().constructType(type));
    }

    /**
     * A null result means either a failed read, which has been logged, or input that is the JSON
     * literal null.
     */
    private <T> T read(String json, JavaType type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            Utils.e(e);
            return null;
        }
    }

    /**
     * writerFor(type) serializes the value as the given declared type instead of its runtime
     * class, which matters for generic containers whose element type is erased at runtime.
     */
    public String write(Object value, TypeReference<?> type) {
        try {
            return mapper.writerFor(type).writeValueAsString(value);
        } catch (IOException e) {
            Utils.e(e);
            return null;
        }
    }

    public String write(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            Utils.e(e);
            return null;
        }
    }
}
