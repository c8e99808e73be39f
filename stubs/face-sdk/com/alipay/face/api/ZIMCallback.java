/*
 * Stand-in for the identity-verification SDK's verify callback (no registry serves that SDK).
 */
package com.alipay.face.api;

public interface ZIMCallback {
    /** Returns whether the SDK may close its screen. */
    boolean response(ZIMResponse response);
}
