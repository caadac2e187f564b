/*
 * Holds a response made of a state string and a Res payload, as plain nested data with no logic.
 * Res carries two picture strings and a list of ListDates entries. Each entry carries its own id,
 * name, info and picture strings, plus a list of Pros items. Each item has an id, two prices,
 * images, a title and a sold value. Every field is a String or a List and stays null until its
 * setter runs. The accessors store and return the given references without checking them.
 */
package com.zaldavia.ejiale.bean;

import java.util.List;

public class LiaoMeiBean {

	private Res res;

	private String state;

	public void setRes(Res res) {
		this.res = res;
	}

	public Res getRes() {
		return this.res;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	/**
	 * Payload under the state string; its list and picture fields are null until set.
	 */
	public static class Res {
		private String t_pic_in1;
		public String getT_pic_in1() {
			return t_pic_in1;
		}

		public void setT_pic_in1(String t_pic_in1) {
			this.t_pic_in1 = t_pic_in1;
	  }

		private String t_pic_in2;

		private List<ListDates> Listdates;

		public void setT_pic_in2(String t_pic_in2) {
			this.t_pic_in2 = t_pic_in2;
		}

		public String getT_pic_in2() {
			return this.t_pic_in2;
		}

		public void setListdates(List<ListDates> Listdates) {
			this.Listdates = Listdates;
		}

		public List<ListDates> getListdates() {
			return this.Listdates;
		}

	}

	/**
	 * One entry of the Res list; b_pic is kept apart from the four numbered pictures, and each
	 * value is stored as given.
	 */
	public static class ListDates {
		private String b_id;

		private String b_name;

		private String b_pic1;

		private String b_pic2;

		private String b_pic3;

		private String b_pic4;

		private String b_info;

		/**
		 * Nested items for this entry; null until setPros is called.
		 */
		private List<Pros> pros;

		private String b_pic;

		public void setB_id(String b_id) {
			this.b_id = b_id;
		}

		public String getB_id() {
			return this.b_id;
		}

		public void setB_name(String b_name) {
			this.b_name = b_name;
		}

		public String getB_name() {
			return this.b_name;
		}

		public void setB_pic1(String b_pic1) {
			this.b_pic1 = b_pic1;
		}

		public String getB_pic1() {
			return this.b_pic1;
		}

		public void setB_pic2(String b_pic2) {
			this.b_pic2 = b_pic2;
		}

		public String getB_pic2() {
			return this.b_pic2;
		}

		public void setB_pic3(String b_pic3) {
			this.b_pic3 = b_pic3;
		}

		public String getB_pic3() {
			return this.b_pic3;
		}

		public void setB_pic4(String b_pic4) {
			this.b_pic4 = b_pic4;
		}

		public String getB_pic4() {
			return this.b_pic4;
		}

		public void setB_info(String b_info) {
			this.b_info = b_info;
		}

		public String getB_info() {
			return this.b_info;
		}

		public void setPros(List<Pros> pros) {
			this.pros = pros;
		}

		public List<Pros> getPros() {
			return this.pros;
		}

		public void setB_pic(String b_pic) {
			this.b_pic = b_pic;
		}

		public String getB_pic() {
			return this.b_pic;
		}

	}

	public static class Pros {
		private String p_id;
		/**
		 * Both prices are kept as text, so any arithmetic or comparison must parse them first.
		 */
		private String p_price1;
		private String p_price2;

		private String p_imgs;

		private String p_title;

		private String p_sold;

		public void setP_id(String p_id) {
			this.p_id = p_id;
		}

		public String getP_id() {
			return this.p_id;
		}

		public void setP_imgs(String p_imgs) {
			this.p_imgs = p_imgs;
		}

		public String getP_imgs() {
			return this.p_imgs;
		}

		public void setP_title(String p_title) {
			this.p_title = p_title;
		}

		public String getP_title() {
			return this.p_title;
		}

		public void setP_sold(String p_sold) {
			this.p_sold = p_sold;
		}

		public String getP_sold() {
			return this.p_sold;
		}

		public String getP_price1() {
			return p_price1;
		}

		public void setP_price1(String p_price1) {
			this.p_price1 = p_price1;
		}

		public String getP_price2() {
			return p_price2;
		}

		public void setP_price2(String p_price2) {
			this.p_price2 = p_price2;
		}

	}

}
