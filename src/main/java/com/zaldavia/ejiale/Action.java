package com.zaldavia.ejiale;

public interface Action {
	public void findView();//初始化控件
	
	public void setListen();//设置监听
	
	public void initData();//数据转载
}
