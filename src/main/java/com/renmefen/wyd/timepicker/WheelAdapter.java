package com.renmefen.wyd.timepicker;

/**
 * Wheel adapter.(滚轮适配器)
 */
public interface WheelAdapter {

	/**
	 * Gets items range（范围）
	 * @return the maximum item（最大value） number
	 */
	public int getItemsCount();
	
	/**
	 * Gets a value 文本行显示的内容
	 * @param index the item index
	 * @return the item value（String）
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum length of longest( 最长的长度)
	 * @return the maximum length of string
	 */
	public int getMaximumLength();
}
