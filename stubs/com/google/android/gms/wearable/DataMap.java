// Stand-in for Google Play services Wearable's DataMap (not served: Play services live on a device).
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named values of a data item; toByteArray/fromByteArray carry it as the item's data. */
public class DataMap {
    /**
     * This stub stores only string, boolean, int, long and double values; the Play services
     * DataMap also holds floats, bytes, arrays, nested DataMaps and assets.
     */
    private static final byte STRING = 1;
    private static final byte BOOLEAN = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 5;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : 0.0;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * The bytes follow this stub's own layout (entry count, then key, type tag and value for each
     * entry), not the Play services format, so only fromByteArray here reads them back.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value == null) {
                    // a null string
                    out.writeByte(0);
                } else if (value instanceof String) {
                    out.writeByte(STRING);
                    // writeUTF takes at most 65535 encoded bytes, so a longer string ends here in
                    // IllegalStateException, a limit the Play services DataMap lacks.
                    out.writeUTF((String) value);
                } else if (value instanceof Boolean) {
                    out.writeByte(BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(LONG);
                    out.writeLong((Long) value);
                } else {
                    out.writeByte(DOUBLE);
                    out.writeDouble((Double) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] data) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                switch (type) {
                    case STRING:
                        map.values.put(key, in.readUTF());
                        break;
                    case BOOLEAN:
                        map.values.put(key, in.readBoolean());
                        break;
                    case INT:
                        map.values.put(key, in.readInt());
                        break;
                    case LONG:
                        map.values.put(key, in.readLong());
                        break;
                    case DOUBLE:
                        map.values.put(key, in.readDouble());
                        break;
                    case 0:
                        map.values.put(key, null);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown value type " + type + " for " + key);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
