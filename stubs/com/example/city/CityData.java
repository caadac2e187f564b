/*
 * Data of the stand-ins for com.example.city.CityPicker and CityPickerTwo (a city-picker widget
 * served by no registry). This is a stand-in table written for the app, not the widget's own data:
 * a few provinces, each with a few cities, each with a few districts.
 */
package com.example.city;

final class CityData {

	/** PROVINCES[i] has the cities CITIES[i]; CITIES[i][j] has the districts DISTRICTS[i][j]. */
	static final String[] PROVINCES = { "北京", "上海", "江苏", "浙江", "广东" };

	static final String[][] CITIES = {
			{ "北京" },
			{ "上海" },
			{ "南京", "苏州", "无锡" },
			{ "杭州", "宁波" },
			{ "广州", "深圳" },
	};

	static final String[][][] DISTRICTS = {
			{ { "东城区", "西城区", "朝阳区", "海淀区" } },
			{ { "黄浦区", "徐汇区", "浦东新区" } },
			{ { "玄武区", "秦淮区", "鼓楼区" }, { "姑苏区", "吴中区", "工业园区" }, { "梁溪区", "滨湖区" } },
			{ { "上城区", "西湖区", "滨江区" }, { "海曙区", "鄞州区" } },
			{ { "越秀区", "天河区", "海珠区" }, { "福田区", "南山区", "罗湖区" } },
	};

	private CityData() {
	}
}
