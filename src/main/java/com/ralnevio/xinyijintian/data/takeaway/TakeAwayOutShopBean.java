package com.ralnevio.xinyijintian.data.takeaway;

import java.util.List;

/**
 * A takeaway shop's delivery settings; times are "HH:mm".
 */
public class TakeAwayOutShopBean {

	public String avg_transit_time;
	public String transit_time;
	public String from_time;
	public String to_time;
	public String rest_from;
	public String rest_to;
	/** 1: orders are for tomorrow, from opening time. */
	public int nextday_flag;
	public List<SendTimeAndMoneyEntity> send_fee;
	public double shipping_fee;
}
