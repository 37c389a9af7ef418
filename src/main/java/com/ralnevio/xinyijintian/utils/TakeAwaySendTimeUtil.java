/*
 * Turns a takeaway shop's hours, delivery interval, rest window and fee bands into the list of
 * delivery slots a customer can pick. The first slot is either the opening time, when nextday_flag
 * is 1, or the current time plus the shop's delivery interval. Later slots follow every 20 minutes
 * up to the closing time, and the last one is clamped to it. Each slot keeps its time as minutes
 * from today's midnight, which can pass 1440, and calculateSendFee maps that minute to a fee.
 * Slots inside the rest window are dropped at the end.
 */
package com.ralnevio.xinyijintian.utils;

import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.data.takeaway.SendTimeAndMoneyEntity;
import com.ralnevio.xinyijintian.data.takeaway.TakeAwayOutShopBean;
import com.ralnevio.xinyijintian.data.takeaway.TakeAwaySendTimeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TakeAwaySendTimeUtil {

    /**
     * Returns null for a null bean, for a missing from_time or to_time, or for a time that does
     * not split into hour and minute.
     */
    public static List<TakeAwaySendTimeEntity> buildSendTimeList(TakeAwayOutShopBean bean){
        if(bean == null){
            return null;
        }
        // The interval defaults to 20 minutes. A non-zero avg_transit_time is used first, then a
        // non-zero transit_time. A non-numeric value throws NumberFormatException.
        int interval = 20;
        //获取配送时间间隔
        if(!com.ralnevio.xinyijintian.core.utils.StringUtils.isNullOrEmpty(bean.avg_transit_time) && Integer.valueOf(bean.avg_transit_time) != 0){
            interval = Integer.valueOf(bean.avg_transit_time);
        }else if(!com.ralnevio.xinyijintian.core.utils.StringUtils.isNullOrEmpty(bean.transit_time) && Integer.valueOf(bean.transit_time) != 0){
            interval = Integer.valueOf(bean.transit_time);
        }
        long currentTime = System.currentTimeMillis();
        // Formats the current time as HH:mm in the device's default time zone, so it can be split
        // like the shop's times.
        SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm");
        String strTime = simpleTime.format(new Date(currentTime));
        List<TakeAwaySendTimeEntity> data = new ArrayList<>() ;
        List<TakeAwaySendTimeEntity> newData = new ArrayList<>() ;
        if(!com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(bean.from_time) && !com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(bean.to_time)){
            String from_time = bean.from_time;
            String to_time = bean.to_time;
            String[] from_split = from_time.split(":");
            String[] to_split = to_time.split(":");
            String[] current_split = strTime.split(":");
            if(from_split.length != 2 || to_split.length != 2 || current_split.length != 2){
                OLog.d("takeaway 解析营业或关门时间出错!");
                return null;
            }
            int first_hour = 0;
            int first_min = 0;
            int first_min_value = 0;
            // With nextday_flag 1, the first slot is exactly the opening time and no interval is
            // added. Otherwise the interval is added to the current minute and the overflow is
            // carried into the hour: at 10:45 with interval 30, 75 minutes gives minute 15 and one
            // extra hour, so 11:15.
            if(bean.nextday_flag == 1){
                first_hour = Integer.parseInt(from_split[0]);
                first_min_value =  first_min = Integer.parseInt(from_split[1]);
            }else{
                first_hour = Integer.parseInt(current_split[0]);
                first_min_value = Integer.parseInt(current_split[1]) + interval;
                first_min = first_min_value % 60;
                first_hour = first_hour + first_min_value / 60;
            }
            TakeAwaySendTimeEntity firstObj = new TakeAwaySendTimeEntity();
            firstObj.nextDayFlag = bean.nextday_flag;
            String strFirstMin = String.valueOf(first_min);
            if(first_min < 10){
                strFirstMin = "0" + strFirstMin;
            }
            // Past midnight the hour from the carry wraps, and the slot is tomorrow's. For example,
            // 23:50 + 20 displays "00:10", while mintime keeps 1450.
            if(first_hour >= 24){
                firstObj.time = (first_hour % 24 < 10 ? "0" : "") + first_hour % 24 + ":" + strFirstMin;
            }else {
                if(first_hour < 10){
                    firstObj.time = "0" + first_hour + ":" + strFirstMin;
                }else{
                    firstObj.time = first_hour + ":" + strFirstMin;
                }
            }

            // mintime is not wrapped, so slots stay in order across midnight.
            firstObj.mintime = first_hour * 60 + first_min;
            firstObj.fee = calculateSendFee(bean, firstObj.mintime);
            // The first slot is dated today only when nextday_flag is 0 and the slot falls before
            // midnight; otherwise it is dated tomorrow.
            if(bean.nextday_flag == 0 && first_hour < 24){
                firstObj.date = DateUtils.getTodayDate();
            }else{
                firstObj.date = DateUtils.getTomorrowDate();
            }

            // isNextDayOne is always set on the first slot, while isNextDay is set only when that
            // slot is already past midnight.
            firstObj.isNextDayOne = true;
            firstObj.isNextDay = first_hour >= 24;
            data.add(firstObj);
            // A closing time that is not after the first slot is read as tomorrow's. A first slot
            // at 22:30 (1350) with to_time 02:00 (120) gives endTime 1560.
            int currentAllMin = first_hour * 60 + first_min;
            int endTime = Integer.valueOf(to_split[0]) * 60 + Integer.valueOf(to_split[1]);
            if(currentAllMin >= endTime){
                endTime += 24 * 60;
            }
            // Starts true when the first slot is already past midnight, so no later slot gets
            // isNextDayOne. Otherwise isNextDayOne marks the first slot that crosses midnight.
            boolean isAddNextDayFlag = first_hour >= 24;
            // 之后的时间段每20分钟一个
            while (currentAllMin < endTime){
                currentAllMin += 20;
                if(currentAllMin > endTime){
                    currentAllMin = endTime;
                }
                TakeAwaySendTimeEntity obj = new TakeAwaySendTimeEntity();
                obj.nextDayFlag = bean.nextday_flag;
                obj.mintime = currentAllMin;
                int slotMin =  currentAllMin % 60;
                int slotHour = currentAllMin / 60;
                String strMin = String.valueOf(slotMin);
                if(slotMin < 10){
                    strMin = "0" + strMin;
                }
                // Only the displayed hour wraps; obj.mintime keeps the unwrapped value.
                if(slotHour >= 24){
                    slotHour = slotHour % 24;
                    obj.isNextDay = true;
                    if(!isAddNextDayFlag){
                        obj.isNextDayOne = true;
                    }
                    isAddNextDayFlag = true;
                }
                String strHour = String.valueOf(slotHour);
                if(slotHour < 10){
                    strHour = "0" + strHour;
                }

                // If nextday_flag is 1 and the slot is past midnight, the date is the day after
                // tomorrow. If only one of those holds, it is tomorrow; if neither holds, it is
                // today.
                if(obj.nextDayFlag == 1 && obj.isNextDay){
                    obj.date = DateUtils.getDayAfterTomorrowDate();
                }else if(obj.isNextDay || obj.nextDayFlag == 1){
                    obj.date = DateUtils.getTomorrowDate();
                }else{
                    obj.date = DateUtils.getTodayDate();
                }

                obj.time = strHour + ":" + strMin;
                obj.fee = calculateSendFee(bean, obj.mintime);
                data.add(obj);
            }
            //休息时间
            if(data != null && data.size() > 0 && !com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(bean.rest_from) && !com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(bean.rest_to)){
                String rest_from = bean.rest_from;
                String rest_to = bean.rest_to;
                String[] rest_from_split = rest_from.split(":");
                String[] rest_to_split = rest_to.split(":");
                // A malformed rest time skips filtering and returns every slot built so far.
                if(rest_to_split.length != 2 || rest_from_split.length != 2){
                    return data;
                }
                // Non-numeric rest hours or minutes throw NumberFormatException from parseInt.
                int rest_from_time = Integer.parseInt(rest_from_split[0]) * 60 + Integer.parseInt(rest_from_split[1]);
                int rest_to_time = Integer.parseInt(rest_to_split[0]) * 60 + Integer.parseInt(rest_to_split[1]);
                int current_min = first_hour * 60 + first_min;
                // The rest window's end moves a day ahead when it is not after its start. The whole
                // window moves a day ahead when it has ended by the first slot; one in progress
                // stays. Slots with rest_from <= mintime < rest_to are dropped, so rest 14:00–16:00
                // removes 14:00 to 15:40 and keeps 16:00.
                if(rest_from_time >= rest_to_time){
                    rest_to_time += 24 * 60;
                }
                if(rest_to_time <= current_min){
                    rest_from_time += 24 * 60;
                    rest_to_time += 24 * 60;
                }
                int currentTakeAwayTime = 0;
                for(TakeAwaySendTimeEntity entity:data){
                    currentTakeAwayTime = entity.mintime;
                    if(currentTakeAwayTime >= rest_from_time && currentTakeAwayTime < rest_to_time){
                        continue;
                    }
                    newData.add(entity);
                }
            }else if(data != null){
                newData.addAll(data);
            }
            return newData;
        }
        return null;
    }

    /**
     * 根据当前的时间计算配送费
     * @param bean 店铺信息
     * @param currentAllMin 从零点起的分钟数
     * @return 配送费
     */
    private static double calculateSendFee(TakeAwayOutShopBean bean,int currentAllMin){
        // The first band whose [from, to) holds the minute of the day wins, so a slot after
        // midnight (mintime over 1440) falls in the early-morning bands. A band whose end is not
        // after its start wraps past midnight, so 22:00–06:00 covers 22:00 to 05:59. A malformed
        // band returns 0 at once, skipping later bands. With no match or no send_fee,
        // shipping_fee is used.
        currentAllMin %= 24 * 60;
        if(bean.send_fee != null){
            for(int i = 0;i < bean.send_fee.size();i++){
                SendTimeAndMoneyEntity obj = bean.send_fee.get(i);
                String from = obj.from;
                String to = obj.to;
                String[] fromSplit = from.split(":");
                String[] toSplit = to.split(":");
                if(toSplit.length != 2 || fromSplit.length != 2){
                    return 0;
                }
                int fromAllMin = Integer.parseInt(fromSplit[0]) * 60 + Integer.parseInt(fromSplit[1]);
                int toAllMin = Integer.parseInt(toSplit[0]) * 60 + Integer.parseInt(toSplit[1]);
                if(fromAllMin >= toAllMin){
                    toAllMin += 24 * 60;
                }
                // For mintime 1450, the minute of the day becomes 10. A 22:00–06:00 band has from
                // 1320 and to 1800, so 10 fails the first test. But 10 + 1440 = 1450 is below
                // 1800, so that band's fee is returned.
                if(currentAllMin >= fromAllMin && currentAllMin < toAllMin || currentAllMin + 24 * 60 < toAllMin){
                    return obj.fee;
                }
            }
        }
        return bean.shipping_fee;
    }
}
