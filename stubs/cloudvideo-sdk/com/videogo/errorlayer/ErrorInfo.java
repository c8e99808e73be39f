/*
 * Stand-in for the cloud video SDK's error bean (no registry serves that SDK).
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }
}
