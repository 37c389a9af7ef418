/*
 * Stand-in for the AMap navigation SDK's listener: the methods through which its navigation engine
 * reports to the app. The engine itself is not rebuilt here.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {

    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onStartNavi(int i);

    void onTrafficStatusUpdate();

    void onLocationChange(AMapNaviLocation aMapNaviLocation);

    void onGetNavigationText(int i, String s);

    void onGpsOpenStatus(boolean b);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo);

    void onArriveDestination(NaviStaticInfo naviStaticInfo);

    void onArriveDestination(AMapNaviStaticInfo aMapNaviStaticInfo);

    void onArriveDestination();

    void onArrivedWayPoint(int i);

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int i);

    void onReCalculateRouteForYaw();

    void onReCalculateRouteForTrafficJam();

    void showCross(AMapNaviCross aMapNaviCross);

    void hideCross();

    void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1);

    void hideLaneInfo();

    void onCalculateMultipleRoutesSuccess(int[] ints);

    void notifyParallelRoad(int i);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo);

    void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos);

    void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo);

    void onEndEmulatorNavi();
}
