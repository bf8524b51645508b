// Stand-in for the Connect IQ device SDK's message values (the SDK under the names com.lorlavio; not served): the payload encoder, for what is sent to a device.
package com.lorlavio.protocol.values;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Writes values as the payload MessageDecoder reads. */
public final class MessageEncoder {
    private MessageEncoder() {
    }

    /**
     * The payload of the values: each an Integer, Float, String, Boolean, List or Map of these,
     * or null; IllegalArgumentException for anything else.
     */
    public static byte[] encode(List<?> values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (Object value : values) {
                write(out, value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(MessageValue.NULL);
        } else if (value instanceof Integer) {
            out.writeByte(MessageValue.INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Float) {
            out.writeByte(MessageValue.FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof String) {
            byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
            if (utf8.length > 0xffff) {
                throw new IllegalArgumentException("string too long: " + utf8.length + " bytes");
            }
            out.writeByte(MessageValue.STRING);
            out.writeShort(utf8.length);
            out.write(utf8);
        } else if (value instanceof Boolean) {
            out.writeByte(MessageValue.BOOLEAN);
            out.writeByte((Boolean) value ? 1 : 0);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte(MessageValue.ARRAY);
            out.writeInt(list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.writeByte(MessageValue.MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("no message type for " + value.getClass().getName());
        }
    }
}
