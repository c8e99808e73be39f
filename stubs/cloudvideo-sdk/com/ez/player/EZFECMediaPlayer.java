/*
 * Stand-in for the cloud video SDK's fisheye player (no registry serves that SDK; the real one
 * renders corrected views of a fisheye stream). It keeps the correction ports it created and the
 * parameters and surface set on each, hands them back, and returns false for a port it does not
 * have.
 */
package com.ez.player;

import android.view.SurfaceHolder;

import com.ez.stream.EZStreamClientManager;
import com.ez.stream.InitParam;

import java.util.LinkedHashMap;
import java.util.Map;

public class EZFECMediaPlayer extends EZMediaPlayer {
    /** setParamFEC update flags: which of the given values apply. */
    private static final int UPDATE_CYCLE = 1;
    private static final int UPDATE_ZOOM = 2;
    private static final int UPDATE_WIDE_SCAN_OFFSET = 4;
    private static final int UPDATE_PTZ = 8;

    public static class EZPTZParam {
        public float x;
        public float y;
    }

    public static class EZCYCLE_PARAM {
        public float radiusLeft;
        public float radiusTop;
        public float radiusRight;
        public float radiusBottom;
    }

    public static class EZFISHEYE_PARAM {
        public float zoom;
        public float wideScanOffset;
        public EZPTZParam ptzParam = new EZPTZParam();
        public EZCYCLE_PARAM cycleParam = new EZCYCLE_PARAM();
    }

    public static class EZFECTransformElement {
        public float fValue;
    }

    private static class Port {
        final EZFISHEYE_PARAM param = new EZFISHEYE_PARAM();
        final EZFECTransformElement rotate = new EZFECTransformElement();
        SurfaceHolder display;
    }

    private final Map<Integer, Port> ports = new LinkedHashMap<>();
    private int nextPort = 1;
    private int ptzOutlineShowMode;
    private int currentPtzPort = -1;

    public EZFECMediaPlayer(EZStreamClientManager streamClientManager, InitParam initParam) {
        super(streamClientManager, initParam);
    }

    /** A new port centred on the picture, or -1 for a place type below 1 or a negative correction type. */
    public int createFEC(int placeType, int correctType) {
        if (placeType <= 0 || correctType < 0) {
            return -1;
        }
        Port port = new Port();
        port.param.ptzParam.x = 0.5f;
        port.param.ptzParam.y = 0.5f;
        ports.put(nextPort, port);
        return nextPort++;
    }

    public boolean destroyFEC(int port) {
        return ports.remove(port) != null;
    }

    public boolean setParamFEC(int port, int updateFlags, float zoom, float wideScanOffset, float x, float y,
                               float radiusLeft, float radiusTop, float radiusRight, float radiusBottom) {
        Port p = ports.get(port);
        if (p == null) {
            return false;
        }
        if ((updateFlags & UPDATE_CYCLE) != 0) {
            p.param.cycleParam.radiusLeft = radiusLeft;
            p.param.cycleParam.radiusTop = radiusTop;
            p.param.cycleParam.radiusRight = radiusRight;
            p.param.cycleParam.radiusBottom = radiusBottom;
        }
        if ((updateFlags & UPDATE_ZOOM) != 0) {
            p.param.zoom = zoom;
        }
        if ((updateFlags & UPDATE_WIDE_SCAN_OFFSET) != 0) {
            p.param.wideScanOffset = wideScanOffset;
        }
        if ((updateFlags & UPDATE_PTZ) != 0) {
            p.param.ptzParam.x = x;
            p.param.ptzParam.y = y;
        }
        return true;
    }

    /** A copy of the port's parameters, or null. */
    public EZFISHEYE_PARAM getParamFEC(int port) {
        Port p = ports.get(port);
        if (p == null) {
            return null;
        }
        EZFISHEYE_PARAM copy = new EZFISHEYE_PARAM();
        copy.zoom = p.param.zoom;
        copy.wideScanOffset = p.param.wideScanOffset;
        copy.ptzParam.x = p.param.ptzParam.x;
        copy.ptzParam.y = p.param.ptzParam.y;
        copy.cycleParam.radiusLeft = p.param.cycleParam.radiusLeft;
        copy.cycleParam.radiusTop = p.param.cycleParam.radiusTop;
        copy.cycleParam.radiusRight = p.param.cycleParam.radiusRight;
        copy.cycleParam.radiusBottom = p.param.cycleParam.radiusBottom;
        return copy;
    }

    public boolean setDisplay(int port, SurfaceHolder holder) {
        Port p = ports.get(port);
        if (p == null) {
            return false;
        }
        p.display = holder;
        return true;
    }

    public boolean setPTZoutLineShowMode(int mode) {
        ptzOutlineShowMode = mode;
        return true;
    }

    /** A copy of the port's 3D rotation, or null. */
    public EZFECTransformElement getFish3DRotate(int port) {
        Port p = ports.get(port);
        if (p == null) {
            return null;
        }
        EZFECTransformElement copy = new EZFECTransformElement();
        copy.fValue = p.rotate.fValue;
        return copy;
    }

    public boolean setFish3DRotate(int port, EZFECTransformElement element) {
        Port p = ports.get(port);
        if (p == null) {
            return false;
        }
        p.rotate.fValue = element.fValue;
        return true;
    }

    public boolean setCurrentPTZPortFEC(int port) {
        if (!ports.containsKey(port)) {
            return false;
        }
        currentPtzPort = port;
        return true;
    }

    /** The port whose window centre lies nearest to (x, y), or -1 when there is none. */
    public int getCurrentPTZPortFEC(int port, float x, float y) {
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Integer, Port> entry : ports.entrySet()) {
            EZPTZParam centre = entry.getValue().param.ptzParam;
            double distance = Math.hypot(centre.x - x, centre.y - y);
            if (distance < best) {
                best = distance;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }

    /**
     * Moves the window of fecPtz by the drag from refPtz to ptz: toPtz gets the new centre,
     * kept within the picture.
     */
    public boolean setPTZToWindow(int port, EZPTZParam fecPtz, EZPTZParam refPtz, EZPTZParam ptz, EZPTZParam toPtz) {
        if (!ports.containsKey(port)) {
            return false;
        }
        toPtz.x = Math.min(1f, Math.max(0f, fecPtz.x + ptz.x - refPtz.x));
        toPtz.y = Math.min(1f, Math.max(0f, fecPtz.y + ptz.y - refPtz.y));
        return true;
    }
}
