/*
 * Holds string key constants for business entries, each value equal to its identifier, so other
 * code spells these keys through one place instead of repeating literals.
 */
package com.zendalin.nodes;

public class BusinessNodes {

    public static final String id          = "id";
    public static final String title       = "title";
    public static final String car_id      = "car_id";
    public static final String brand       = "brand";
    public static final String price       = "price";
    public static final String start_time  = "start_time";
    public static final String create_time = "create_time";
    public static final String is_read     = "is_read";
    public static final String count       = "count";
    public static final String reason      = "reason";
}
