/*
 * Stand-in for the cloud video SDK's stream parameters of a device channel (no registry serves
 * that SDK).
 */
package com.videogo.stream;

public class EZStreamParamHelp {
    public String deviceSerial;
    public int cameraNo;
}
