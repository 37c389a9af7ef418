package com.ralnevio.xinyijintian.data.takeaway;

/**
 * One delivery slot: time "HH:mm" on date, mintime in minutes from the first day's midnight.
 */
public class TakeAwaySendTimeEntity {

	public int nextDayFlag;
	public String time;
	public int mintime;
	public double fee;
	public String date;
	public boolean isNextDayOne;
	public boolean isNextDay;
}
