/*
 * Tests the face verification module: getMetaInfos resolves a JSON string describing the device,
 * and verifyWith drives a ZIMFacade. verifyWith resolves on success and rejects with the facade's
 * result code otherwise. ZIMFacadeBuilder.create is mocked statically so that every real facade is
 * wrapped in a spy and collected in call order, which lets the test check which facade got the
 * custom UI config.
 */
package com.renbelix.reactnativeface;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import android.app.Activity;

import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.facebook.react.bridge.JavaOnlyMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;

import testsupport.RnTest;

public class ReactNativeFaceModuleTest extends RnTest {

    @Test
    public void metaInfosResolveTheDevicesJson() throws Exception {
        ReactNativeFaceModule face = module("ReactNativeFace");
        Settled meta = new Settled();
        face.getMetaInfos(meta.promise);
        // The JSON appName equals the app package, com.miveza.
        assertEquals("com.miveza", new JSONObject((String) meta.value).getString("appName"));
    }

    @Test
    public void verifyResolvesOnCode1000AndRejectsWithTheCodeOtherwise() throws Exception {
        resume(Robolectric.buildActivity(Activity.class).setup().get());
        ReactNativeFaceModule face = module("ReactNativeFace");
        List<ZIMFacade> facades = new ArrayList<>();
        try (MockedStatic<ZIMFacadeBuilder> builder = mockStatic(ZIMFacadeBuilder.class)) {
            builder.when(() -> ZIMFacadeBuilder.create(any())).thenAnswer(inv -> {
                // callRealMethod builds the real facade and spy keeps its behaviour while
                // recording calls, so facades.get(n) is the facade from the n-th verification.
                ZIMFacade facade = spy((ZIMFacade) inv.callRealMethod());
                facades.add(facade);
                return facade;
            });
            Settled verified = new Settled();
            // A non-empty certificate id resolves with the success text, and the config string
            // reaches setCustomUIConfig unchanged with 0 as its first argument.
            face.verifyWith("cert-1", new JavaOnlyMap(), "{\"textColor\":\"#333333\"}", verified.promise);
            assertEquals("认证成功", verified.value);
            verify(facades.get(0)).setCustomUIConfig(0, "{\"textColor\":\"#333333\"}");

            Settled refused = new Settled();
            // An empty certificate id rejects with CODE_INVALID as a string code, and the empty
            // config is never set on that second facade.
            face.verifyWith("", new JavaOnlyMap(), "", refused.promise);
            assertEquals(String.valueOf(ZIMFacade.CODE_INVALID), refused.code());
            verify(facades.get(1), never()).setCustomUIConfig(anyInt(), anyString());
        }
    }
}
