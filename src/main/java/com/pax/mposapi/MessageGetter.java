package com.pax.mposapi;

import java.util.HashMap;

/**
 * Supplies the custom field 57 entries (key "000".."006" to value) packed into each request.
 */
public interface MessageGetter {
    HashMap<String, byte[]> get57fieldMsg();
}
