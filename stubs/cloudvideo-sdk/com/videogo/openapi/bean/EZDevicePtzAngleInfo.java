/*
 * Stand-in for the cloud video SDK's PTZ angle bean (no registry serves that SDK).
 */
package com.videogo.openapi.bean;

public class EZDevicePtzAngleInfo {
}
