// Stand-in for the Connect IQ device SDK's message values (the SDK under the names com.lorlavio; not served): one decoded value.
package com.lorlavio.protocol.values;

/**
 * One value of a message payload: its type code (as on the wire: 0 null, 1 int, 2 float,
 * 3 string, 5 array, 9 boolean, 11 map) and its value. Equal type and value make equal values, so
 * they serve as map keys.
 */
public class MessageValue<T> {
    public static final int NULL = 0;
    public static final int INT = 1;
    public static final int FLOAT = 2;
    public static final int STRING = 3;
    public static final int ARRAY = 5;
    public static final int BOOLEAN = 9;
    public static final int MAP = 11;

    public final int type;
    private final T value;

    public MessageValue(int type, T value) {
        this.type = type;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageValue)) return false;
        MessageValue<?> other = (MessageValue<?>) o;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * type + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
