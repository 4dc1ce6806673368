/*
 * Carries the fields a user signs up with, plus a device registration id, as a plain mutable
 * holder. Each of the five fields has a getter and a setter with no checks, so any value, null
 * included, is stored and returned exactly as given.
 */
package com.dalteza.localbond.model;

/**
 * The details a user signs up with, and the device registration id.
 */
public class UserDetails {

	private String name;
	private String email;
	private String password;
	private String phone;
	private String regId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
}
