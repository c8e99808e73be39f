/*
 * Stand-in for the cloud video SDK's stream parameters (no registry serves that SDK).
 */
package com.ez.stream;

public class InitParam {
    public String deviceSerial;
    public int cameraNo;
    public int streamSource;
}
