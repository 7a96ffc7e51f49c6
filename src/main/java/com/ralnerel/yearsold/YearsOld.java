/*
 * Returns an age from 4 to 28: Math.random()*25 truncates to 0–24, then 4 is added.
 */
package com.ralnerel.yearsold;

public class YearsOld {
	/**
	 * 返回4岁到28岁之间的随机年龄
	 */
	public static int randomAge(){
		
		double random = Math.random()*25;
		return (int) random+4;
	}

}
