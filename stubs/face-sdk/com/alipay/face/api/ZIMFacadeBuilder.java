/*
 * Stand-in for the identity-verification SDK's facade builder (no registry serves that SDK).
 */
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
