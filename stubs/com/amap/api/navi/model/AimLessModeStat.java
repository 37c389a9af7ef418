/*
 * Stand-in for the AMap navigation SDK's model type AimLessModeStat; the navigation engine that fills it is
 * not rebuilt here.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
