// Stand-in for the Connect IQ device SDK's message values (the SDK under the names com.lorlavio; not served): a map value.
package com.lorlavio.protocol.values;

import java.util.HashMap;

public class MapValue extends MessageValue<HashMap<MessageValue<?>, MessageValue<?>>> {

    public MapValue(HashMap<MessageValue<?>, MessageValue<?>> entries) {
        super(MAP, entries);
    }

    public HashMap<MessageValue<?>, MessageValue<?>> getEntries() {
        return getValue();
    }
}
