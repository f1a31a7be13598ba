package com.zendalin.model;

import java.io.Serializable;

/**
 * A new version of the app: its version, download url and message.
 */
public class UpdateModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String version = "";
	private String url = "";
	private String msg = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
