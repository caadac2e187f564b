/*
 * Holds one calendar day: its day number, a type code the adapter maps to colors and icons, and a
 * weekday offset. The setters return this so calls can be chained.
 */
package com.cydelia;

class Menstrue {
	public int dayIndex;
	public int dayOfWeek;
	public int type;

	public int getType() {
		return type;
	}

	public Menstrue setType(int type) {
		this.type = type;
		return this;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public Menstrue setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
		return this;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	// 存储为减一后的值，0 时回绕为 6
	public Menstrue setDayOfWeek(int dayOfWeek) {
		// An input of 1 becomes column 0 and 7 becomes 6, matching the adapter's 0-based blank
		// count.
		this.dayOfWeek = (dayOfWeek-1) == -1 ? 6 : (dayOfWeek - 1);
		return this;
	}

	@Override
	public String toString() {
		return "type:" + type + "````dayIndex:" + dayIndex + "````dayOfWeek:"
				+ dayOfWeek;
	}
}
