/*
 * Holds the string keys for a contact's user and department info, plus the error envelope.
 */
package com.zendalin.nodes;

/**
 * 销售顾问其他企业人员信息Node
 */
public class ContactNodes {

    public static final String user_info          = "user_info";
    public static final String username           = "username";
    public static final String real_name         = "real_name";
    /**
     * telephone2 has the same value "telephone" as telephone below, and address2 equals address,
     * so both identifiers in each pair read one and the same key.
     */
    public static final String telephone2         = "telephone";
    public static final String mobile             = "mobile";
    public static final String email              = "email";
    public static final String address            = "address";
    public static final String telephone          = "telephone";
    public static final String address2           = "address";
    public static final String role_id            = "role_id";
    public static final String role_name          = "role_name";
    public static final String dept_name          = "dept_name";
    public static final String dept_id            = "dept_id";
    public static final String dept_info          = "dept_info";

    // Error info
    public static final String errorCode   = "errorCode";
    /**
     * Exact key text; lookups need these letters unchanged to match.
     */
    public static final String errorMessge = "errorMessge";
}
