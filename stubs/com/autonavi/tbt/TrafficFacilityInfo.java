/*
 * Stand-in for the AMap navigation SDK's model type TrafficFacilityInfo; the navigation engine that fills it is
 * not rebuilt here.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
