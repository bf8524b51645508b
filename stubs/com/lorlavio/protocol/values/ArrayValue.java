// Stand-in for the Connect IQ device SDK's message values (the SDK under the names com.lorlavio; not served): an array value.
package com.lorlavio.protocol.values;

import java.util.List;

public class ArrayValue extends MessageValue<List<MessageValue<?>>> {

    public ArrayValue(List<MessageValue<?>> items) {
        super(ARRAY, items);
    }

    public List<MessageValue<?>> getItems() {
        return getValue();
    }
}
