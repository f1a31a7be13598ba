package com.zendalin.model;

/**
 * 意向客户 (gson reads sale.potentialUserList): a call transfer (type 1) with its duration in
 * seconds and recording, or a price-drop notice (type 2) with the price asked. Whether its
 * recording is playing is kept on the screen's side only.
 */
public class IntentionClient {
	private String phone = "";
	private String attribution = "";
	private int type;
	private String duration = "";
	private String expect_price = "";
	private String time = "";
	private String audio_URL = "";
	private transient boolean recordPlaying = false;

	public String getPhone() {
		return phone;
	}

	public String getAttribution() {
		return attribution;
	}

	public int getType() {
		return type;
	}

	public String getDuration() {
		return duration;
	}

	public String getExpect_price() {
		return expect_price;
	}

	public String getTime() {
		return time;
	}

	public String getAudio_URL() {
		return audio_URL;
	}

	public boolean isRecordPlaying() {
		return recordPlaying;
	}

	public void setRecordPlaying(boolean recordPlaying) {
		this.recordPlaying = recordPlaying;
	}
}
