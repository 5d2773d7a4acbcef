/*
 * Holds one app's label and package name; the label can only be set, and the package name can be
 * set and read.
 */
package com.example.testfunction.ktread;

/** An installed app as ReadFile lists it: its label and its package name. */
public class AppInfo {
	private String appname;
	private String packname;

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}
}
