// Stand-in for the Connect IQ device SDK's message values (the SDK under the names com.lorlavio; not served): the payload decoder.
package com.lorlavio.protocol.values;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a message payload: values one after the other, each a type byte and its body, big-endian:
 * null (0) no body; int (1) 4 bytes; float (2) 4 bytes; string (3) a 2-byte length and that many
 * bytes of UTF-8; boolean (9) one byte, 0 false; array (5) a 4-byte count and that many values;
 * map (11) a 4-byte count and that many key, value pairs. MessageEncoder writes it.
 */
public final class MessageDecoder {
    private MessageDecoder() {
    }

    /** The values of the payload; UnsupportedEncodingException when it is not a payload. */
    public static List<MessageValue<?>> decode(byte[] payload) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        List<MessageValue<?>> values = new ArrayList<>();
        try {
            while (buffer.hasRemaining()) {
                values.add(readValue(buffer));
            }
        } catch (BufferUnderflowException e) {
            throw new UnsupportedEncodingException("payload ends inside a value");
        }
        return values;
    }

    private static MessageValue<?> readValue(ByteBuffer buffer) throws UnsupportedEncodingException {
        int type = buffer.get() & 0xff;
        switch (type) {
            case MessageValue.NULL:
                return new MessageValue<>(type, null);
            case MessageValue.INT:
                return new MessageValue<>(type, buffer.getInt());
            case MessageValue.FLOAT:
                return new MessageValue<>(type, buffer.getFloat());
            case MessageValue.STRING: {
                byte[] bytes = new byte[buffer.getShort() & 0xffff];
                buffer.get(bytes);
                return new MessageValue<>(type, new String(bytes, StandardCharsets.UTF_8));
            }
            case MessageValue.BOOLEAN:
                return new MessageValue<>(type, buffer.get() != 0);
            case MessageValue.ARRAY: {
                int count = readCount(buffer);
                List<MessageValue<?>> items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    items.add(readValue(buffer));
                }
                return new ArrayValue(items);
            }
            case MessageValue.MAP: {
                int count = readCount(buffer);
                HashMap<MessageValue<?>, MessageValue<?>> entries = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    MessageValue<?> key = readValue(buffer);
                    entries.put(key, readValue(buffer));
                }
                return new MapValue(entries);
            }
            default:
                throw new UnsupportedEncodingException("unknown value type " + type);
        }
    }

    private static int readCount(ByteBuffer buffer) throws UnsupportedEncodingException {
        int count = buffer.getInt();
        // every value takes at least its type byte
        if (count < 0 || count > buffer.remaining()) {
            throw new UnsupportedEncodingException("bad count " + count);
        }
        return count;
    }
}
