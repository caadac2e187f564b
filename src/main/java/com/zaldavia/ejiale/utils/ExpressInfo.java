/*
 * Parcelable pair of strings for one tracking record, so records can travel in Intents or Bundles.
 */
package com.zaldavia.ejiale.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流跟踪的一条记录：time 为 AcceptTime，context 为 AcceptStation
 */
public class ExpressInfo implements Parcelable {

	public String time;// 时间
	public String context;// 物流站点信息

	public ExpressInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields back in this same order, so a new field must be
		// written and read at matching positions.
		dest.writeString(time);
		dest.writeString(context);
	}

	public static final Parcelable.Creator<ExpressInfo> CREATOR = new Parcelable.Creator<ExpressInfo>() {

		@Override
		public ExpressInfo createFromParcel(Parcel source) {
			ExpressInfo info = new ExpressInfo();
			info.time = source.readString();
			info.context = source.readString();
			return info;
		}

		@Override
		public ExpressInfo[] newArray(int size) {
			return new ExpressInfo[size];
		}
	};
}
