/*
 * Mutable holder for one call-log record, filled field by field through setters; until set, the
 * strings are null and the numbers zero.
 */
package com.zaldavia.ejiale.utils;

/**
 * 一条通话记录（PhoneUtils 从 CallLog 读出）
 */
public class CurserBean {

	private String number;// 号码
	private String name;// 联系人名字
	private long date;// 通话开始时间（毫秒）
	private int duration;// 通话时长（秒）

	public String getnumber() {
		return number;
	}

	public void setnumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getdate() {
		return date;
	}

	public void setdate(long date) {
		this.date = date;
	}

	public int getduration() {
		return duration;
	}

	public void setduration(int duration) {
		this.duration = duration;
	}
}
