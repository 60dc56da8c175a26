package com.galrivio.softphone.entity;

import java.io.Serializable;

/**
 * A conversation: the contact (id and name) and its latest message. It travels in Bundles
 * ("messageInfo"), so it is Serializable.
 */
public class DBBeanConversation implements Serializable {
	private int id;
	private String name;
	private DBBeanSMSInfo info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DBBeanSMSInfo getInfo() {
		return info;
	}

	public void setInfo(DBBeanSMSInfo info) {
		this.info = info;
	}
}
