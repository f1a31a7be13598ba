package com.zendalin.model;

import java.io.Serializable;

/**
 * 部门成员. The address book reads the account into userAccount and the real name into userName;
 * the user search reads the account through setUsername (into userName, which the search hands on
 * as the contact's user name) and the real name into realName.
 */
public class DepartmentMember implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;

	private String userAccount = "";
	private String userName = "";
	private String realName = "";
	private int roleId;
	private String roleName = "";
	private String telephone = "";
	private String mobile = "";
	private String address = "";
	private String email = "";
	private String deptId = "";

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUsername(String username) {
		this.userName = username;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
}
