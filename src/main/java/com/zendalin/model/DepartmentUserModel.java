/*
 * Holds one department user's details as public string fields, each null until assigned.
 */
package com.zendalin.model;

public class DepartmentUserModel {
    public String username = null;
    public String real_name = null;
    public String role_id = null;
    public String mobile = null;
    public String dept_id = null;
}
