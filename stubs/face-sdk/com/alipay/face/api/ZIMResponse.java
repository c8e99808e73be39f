/*
 * Stand-in for the identity-verification SDK's verify response (no registry serves that SDK).
 */
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
}
