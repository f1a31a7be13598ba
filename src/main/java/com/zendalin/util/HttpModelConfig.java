/*
 * Shared string constants, so that callers agree on exact spellings.
 */
package com.zendalin.util;

public class HttpModelConfig {

    public final static String JSON = "Json";
    public final static String MATCH = "match";

    public final static String LIST = "list";
    public final static String DEPT = "dept";
}
