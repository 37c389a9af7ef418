/*
 * Stand-in for the AMap navigation SDK's model type AMapNaviCross; the navigation engine that fills it is
 * not rebuilt here.
 */
package com.amap.api.navi.model;

public class AMapNaviCross {
}
