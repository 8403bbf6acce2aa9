/*
 * Holds a user's profile tags (nickname, sex, language, city, province, country and other) as
 * plain fields with getters and setters. As an IQ it can travel as an XMPP packet.
 * getChildElementXML returns null, though, so none of these fields are written into the packet's
 * XML.
 */
package com.zaltetro.lib.ui.entity;

import org.jivesoftware.smack.packet.IQ;

/**
 * The user's tags, as the tag service reports them.
 */
public class KFUserTagsEntity extends IQ {
	private String nickname;
	private String sex;
	private String language;
	private String city;
	private String province;
	private String country;
	private String other;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * Null means the packet adds no child element of its own.
	 */
	@Override
	public String getChildElementXML() {
		return null;
	}
}
