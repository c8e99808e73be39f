/*
 * Robolectric puts these shadows in place of the named React Native classes. Each map or array
 * keeps entries in Java collections, and its import methods hand them back as parallel arrays of
 * keys, values and types. The writable shadows extend the readable ones, just as the shadowed
 * classes do, so anything put through a writable map or array is read back from the same storage.
 */
package testsupport;

import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's JNI bridge in a JVM test, on every thread: ReactBridge.staticInit
 * loads no native library, and the native maps and arrays keep their values in Java, which their
 * Java getters then import as they would from C++.
 */
public final class NativeBridgeShadows {
    /**
     * Only a holder for the shadow classes; it is never instantiated.
     */
    private NativeBridgeShadows() {
    }

    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        protected static void staticInit() {
        }
    }

    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap {
        /**
         * Values and types live in two insertion-ordered maps with the same keys, so importKeys,
         * importValues and importTypes return arrays that match by index. Putting an existing key
         * again replaces its value and type but keeps its first position.
         */
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, ReadableType> types = new LinkedHashMap<>();

        /**
         * Every put writes both maps, which keeps the three import arrays the same length.
         */
        void put(String key, Object value, ReadableType type) {
            values.put(key, value);
            types.put(key, type);
        }

        @Implementation
        protected String[] importKeys() {
            return values.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return values.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            return types.values().toArray();
        }

        /**
         * Shows only the values, not their types.
         */
        @Implementation
        public String toString() {
            return values.toString();
        }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {
        @Implementation
        public void putBoolean(String key, boolean value) {
            put(key, value, ReadableType.Boolean);
        }

        @Implementation
        public void putDouble(String key, double value) {
            put(key, value, ReadableType.Number);
        }

        @Implementation
        public void putInt(String key, int value) {
            // Ints are stored as Double, so every Number entry holds the same boxed type whether
            // putInt or putDouble wrote it.
            put(key, (double) value, ReadableType.Number);
        }

        @Implementation
        public void putNull(String key) {
            put(key, null, ReadableType.Null);
        }

        @Implementation
        public void putString(String key, String value) {
            // A null string is recorded as a Null entry rather than a String one; the native map
            // and array puts below follow the same rule.
            put(key, value, value == null ? ReadableType.Null : ReadableType.String);
        }

        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap value) {
            put(key, value, value == null ? ReadableType.Null : ReadableType.Map);
        }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray value) {
            put(key, value, value == null ? ReadableType.Null : ReadableType.Array);
        }
    }

    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray {
        /**
         * Parallel lists: index i of values and of types describe the same element, in push order.
         */
        final List<Object> values = new ArrayList<>();
        final List<ReadableType> types = new ArrayList<>();

        void push(Object value, ReadableType type) {
            values.add(value);
            types.add(type);
        }

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return types.toArray();
        }

        @Implementation
        public String toString() {
            return values.toString();
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        @Implementation
        public void pushNull() {
            push(null, ReadableType.Null);
        }

        @Implementation
        public void pushBoolean(boolean value) {
            push(value, ReadableType.Boolean);
        }

        @Implementation
        public void pushDouble(double value) {
            push(value, ReadableType.Number);
        }

        @Implementation
        public void pushInt(int value) {
            // As in the map, ints are pushed as Double.
            push((double) value, ReadableType.Number);
        }

        @Implementation
        public void pushString(String value) {
            push(value, value == null ? ReadableType.Null : ReadableType.String);
        }

        @Implementation
        protected void pushNativeArray(ReadableNativeArray value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Array);
        }

        @Implementation
        protected void pushNativeMap(ReadableNativeMap value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Map);
        }
    }
}
