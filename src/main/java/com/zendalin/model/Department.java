/*
 * Holds one department as loaded from the server: its id and contact fields, the members list, and
 * the error code and message of the request; it is Serializable through Java serialization.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 门店(部门): id, name, address, telephone, its members, and the error of the request that
 * loaded it.
 */
public class Department implements BaseType, Serializable {
	/**
	 * The fixed version id lets instances written earlier still read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name = "";
	private String address = "";
	private String telephone = "";
	/**
	 * Unlike the text fields above, the error fields and the member list start as null, not "".
	 */
	private String errorCode;
	private String errorMessge;
	private ArrayList<DepartmentMember> deptMemberList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessge() {
		return errorMessge;
	}

	public void setErrorMessge(String errorMessge) {
		this.errorMessge = errorMessge;
	}

	public ArrayList<DepartmentMember> getDeptMemberList() {
		return deptMemberList;
	}

	public void setDeptMemberList(ArrayList<DepartmentMember> deptMemberList) {
		this.deptMemberList = deptMemberList;
	}
}
