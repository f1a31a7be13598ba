package com.newland.mispos.api;

import java.util.HashMap;

/**
 * Supplies the custom field 57 entries (tag 959 of each request).
 */
public interface MessageGetter {
    HashMap<String, byte[]> get57fieldMsg();
}
