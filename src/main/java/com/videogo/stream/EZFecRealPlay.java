/*
 * Plays a live stream through a fisheye-correcting player and splits the corrected picture into up
 * to six sub-ports, each shown on its own SurfaceHolder. Callers pass surfaces to setSurfaceHolds,
 * then openFecCorrect records the correction and place type, sets per-window drag and scale flags,
 * and rebuilds the sub-ports, binding each one to its surface. Touch handlers feed gestures back
 * to the player: type 0 moves a window's view centre, types 1 and 2 shift a wide-scan offset, and
 * pinches zoom. View centres for type 0 are cached per device serial and camera, so they survive a
 * reopen. Player lifecycle callbacks become numbered messages and fill the stream log parameters.
 */
package com.videogo.stream;

import android.view.SurfaceHolder;

import com.ez.player.EZFECMediaPlayer;
import com.ez.statistics.RootStatistics;
import com.ez.stream.EZStreamClientManager;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.ezdclog.EZDcLogManager;
import com.videogo.ezdclog.params.EZLogStreamClientParams;
import com.videogo.openapi.BaseAPI;
import com.videogo.openapi.ConfigLoader;
import com.videogo.openapi.bean.EZDevicePtzAngleInfo;
import com.videogo.openapi.bean.EZPMPlayPrivateTokenInfo;
import com.videogo.util.JsonTools;
import com.videogo.util.LogUtil;

import java.util.HashMap;

/**
 * EZUIPlayer视频实时播放支持类
 * @hide
 */
public class EZFecRealPlay extends EZStreamBase {
    protected final String TAG                                    = "EZFecRealPlay";

    /**
     * 最大支持获取引用播放窗口个数
     */
    private static final int SUB_PORT_COUNT = 6;

    /**
     * Holders are indexed like fecSubPorts, so slot i feeds sub-port i; only the first
     * subPortCount slots are required.
     */
    private SurfaceHolder[] fecSurfaceHolders = new SurfaceHolder[SUB_PORT_COUNT];
    /**
     * Sub-port handles returned by createFEC; -1 marks a slot with no port, and slot 0 alone
     * decides isOpen.
     */
    private int[] fecSubPorts = {-1, -1, -1, -1, -1, -1};

    /**
     * getFecParam uses this in place of CENTER_POSITION when a type 0 window sits exactly at the
     * centre.
     */
    private static final float CENTER_POSITION_OFFSET = 0.4999f;
    private static final float CENTER_POSITION = 0.5f;

    /**
     * 矫正类型
     */
    public int fecCorrectType = -1;
    /**
     * 安装位置
     */
    public int fecPlaceType = 3;

    /**
     * One parameter snapshot shared by all windows. It is read at touch down and lazily on move,
     * so it reflects whichever window was touched last.
     */
    private EZFECMediaPlayer.EZFISHEYE_PARAM fecParam;
    /**
     * Number of surfaces actually supplied, capped at SUB_PORT_COUNT.
     */
    private int subPortCount;

    /**
     * Correction and place type last applied to the player; openFecCorrectInternal compares
     * against them to skip redundant rebuilds.
     */
    private int inFecCorrectType = -1;
    private int inFecPlaceType = 0;
    /**
     * 保存各种类型FEC四分屏的坐标
     */
    private final HashMap<String, float[][]> fecMovePositionsMap = new HashMap<>();
    /**
     * Cumulative pinch scale per window; the base array holds the value each window had when its
     * current pinch began.
     */
    private float[] fecTouchScales = {1, 1, 1, 1, 1, 1};
    private float[] fecTouchBaseScales = {1, 1, 1, 1, 1, 1};

    private float[] fecTouchLastDistances = {1, 1, 1, 1, 1, 1};
    private boolean[] fecTouchScalables = new boolean[SUB_PORT_COUNT];
    private boolean[] fecTouchDraggables = new boolean[SUB_PORT_COUNT];

    /**
     * Touch-down point; xDistance is the origin that drag offsets are measured from.
     */
    private float xDistance = 0;
    private float yDistance = 0;
    /**
     * currentPtzParam is the last normalised point that was applied; refPtzParam is the normalised
     * touch-down point for type 0.
     */
    private EZFECMediaPlayer.EZPTZParam currentPtzParam;
    private EZFECMediaPlayer.EZPTZParam refPtzParam;
    /**
     * Last wide-scan offset sent to the player. getFecOffset also returns it when no new offset
     * can be computed.
     */
    private float currentOffSet = 0;
    /**
     * {@link #selectedPtzIndex} 被选中的云台显示窗口索引
     */
    int selectedPtzIndex = 0;

    /**
     * 控制当前取出的值在x,y平移滑动过程中，是否能有资格被赋值
     */
    private boolean scrollResultX = true;
    private boolean scrollResultY = true;
    /**
     * 单指拖动后，是否保留将要重新显示的坐标，默认保存
     */
    boolean saveMovePosition = true;

    public EZFecRealPlay(EZStreamParamHelp helper, ConfigLoader.PlayConfig config) {
        super(helper, config);
        this.streamSource = 0;
    }

    /**
     * 矫正类型为0、1、2时可以拖动
     * @return
     */
    public boolean isFecDraggable() {
        return (fecCorrectType == 0
                || fecCorrectType == 1
                || fecCorrectType == 2);
    }

    /**
     * 仅矫正类型为0时可以缩放
     * @return
     */
    public boolean isFecScalable() {
        return (fecCorrectType == 0);
    }

    /**
     * Per-window flags, seeded from the correction type by openFecCorrect and overridable through
     * setFecDraggable and setFecScalable.
     */
    public boolean isFecDraggable(int displayIndex) {
        return fecTouchDraggables[displayIndex];
    }
    public boolean isFecScalable(int displayIndex) {
        return fecTouchScalables[displayIndex];
    }

    /**
     * Checks only the first subPortCount slots; before any surfaces are supplied the loop is empty
     * and the result is true.
     */
    private boolean checkAllFecSurfaceSet() {
        for (int i = 0; i < subPortCount; i++) {
            if (fecSurfaceHolders[i] == null) {
                return false;
            }
        }
        return true;
    }
    /**
     * 生成对应数量的分屏数据，主要是为了给Fec播放库关联surface所用
     *
     * @param correctType
     * @param placeType
     */
    private boolean createFecSubPorts(int correctType, int placeType) {
        boolean isOk = true;
        // Ports are built only when slot 0 is free, which openFecCorrectInternal ensures by
        // destroying old ports first. Correction types other than 0, 1 and 2 match no case and
        // report success without creating anything.
        if (null != mediaPlayer && fecSubPorts[0] == -1) {
            switch (correctType) {
                case 0:
                    float[][] centers = getFecMovePositions(correctType, placeType);
                    EZFECMediaPlayer mediaPlayerTmp = (EZFECMediaPlayer) mediaPlayer;
                    // 先播放一个默认位置的四分屏
                    for (int i = 0; i < 4; i++) {
                        // Each of the four quad windows gets its own port, and mode 8 places its
                        // view centre at the cached or computed position. A failed create sets the
                        // result to false, but the loop still tries the remaining windows.
                        fecSubPorts[i] = mediaPlayerTmp.createFEC(placeType, 0);
                        if (fecSubPorts[i] != -1) {
                            if (!mediaPlayerTmp.setParamFEC(fecSubPorts[i], 8, 0, 0, centers[i][0], centers[i][1], 0, 0, 0, 0)) {
                                LogUtil.d(TAG, "EZFecRealPlay. setParamFEC " + i + " return fail");
                            }
                            // Forced rebind, so the new port receives the surface even when it
                            // equals the stored holder.
                            setSurfaceHolder(i, fecSurfaceHolders[i], true);
                        } else {
                            isOk = false;
                        }
                    }
                    break;
                case 1:
                    // Types 1 and 2 create a single port in slot 0, using the correction type as
                    // its mode.
                    fecSubPorts[0] = ((EZFECMediaPlayer) mediaPlayer).createFEC(placeType, 1);
                    if (fecSubPorts[0] != -1) {
                        setSurfaceHolder(0, fecSurfaceHolders[0], true);
                    } else {
                        isOk = false;
                    }
                    break;
                case 2:
                    fecSubPorts[0] = ((EZFECMediaPlayer) mediaPlayer).createFEC(placeType, 2);
                    if (fecSubPorts[0] != -1) {
                        setSurfaceHolder(0, fecSurfaceHolders[0], true);
                    } else {
                        isOk = false;
                    }
                    break;
            }
        }

        return isOk;
    }

    private void destroyFecSubPorts() {
        // Outline display is switched off only while ports exist; then every one of the six slots
        // is destroyed and reset to -1.
        if (fecSubPorts[0] != -1) {
        	// 关闭热点显示
            if (!((EZFECMediaPlayer) mediaPlayer).setPTZoutLineShowMode(0)) {
                LogUtil.d(TAG, "EZFecRealPlay. setPTZLineShowMode return fail");
            }
        }
        for (int i = 0; i < fecSubPorts.length; i++) {
            if (fecSubPorts[i] != -1) {
                LogUtil.d(TAG, "destroyFEC index = " + i);
                ((EZFECMediaPlayer) mediaPlayer).destroyFEC(fecSubPorts[i]);
                fecSubPorts[i] = -1;
            }
        }
    }

    private float[][] getFecMovePositions(int correctType, int placeType) {
        // 只有矫正类型0用到四个子屏幕
        int subPortCount = (correctType == 0) ? 4 : 0;
        // The key joins serial, camera, and 1 for the quad layout or 0 otherwise, so each device
        // and camera keeps its own centres.
        int streamType = (correctType == 0) ? 1 : 0;
        String key = streamParamHelp.deviceSerial + "-" + streamParamHelp.cameraNo + "-" + streamType;

        float[][] currentCenters = fecMovePositionsMap.get(key);
        // A cached array is reused only when its length matches. The same array object is
        // returned, so writes made by setFecMovePosition update the cache directly.
        if (currentCenters != null && currentCenters.length == subPortCount) {
            return currentCenters;
        } else {
            // With four windows each spans 90 degrees and radius = 0.2 / cos 45° ≈ 0.283. Window 0
            // sits at 180 − 45 = 135°, giving x = 0.5 − 0.2 = 0.3 and y = 0.5 − 0.2 = 0.3; windows
            // 1 to 3 follow at (0.7, 0.3), (0.7, 0.7) and (0.3, 0.7). With zero windows the loop
            // does not run and an empty array is cached.
            float initialAngle = (subPortCount == 4) ? 180 : 0;
            float degreeEachWindow = 360.0f / subPortCount;
            double radius = 0.2f / Math.cos(Math.toRadians(degreeEachWindow / 2.0f));
            currentCenters = new float[subPortCount][2];
            for (int i = 0; i < subPortCount; i++) {

                double angleToCenter = initialAngle - degreeEachWindow / 2.0f - i * degreeEachWindow;
                float[] centerXY = new float[2];
                centerXY[0] = (float) (0.5 + Math.cos(Math.toRadians(angleToCenter)) * radius);
                centerXY[1] = (float) (0.5 - Math.sin(Math.toRadians(angleToCenter)) * radius);
                currentCenters[i] = centerXY;
            }

            fecMovePositionsMap.put(key, currentCenters);
        }
        return currentCenters;
    }

    /**
     * 计算需要拖动到的surface坐标
     *
     * @param currentIndex
     * @param x
     * @param y
     * @return
     */
    private EZFECMediaPlayer.EZPTZParam getPtzPosition(int currentIndex, float x, float y) {

        // Converts a pixel touch point into the window's 0..1 space. For example, x = 300 on a
        // 600-pixel surface gives 0.5, and x = −20 clamps to 0. A zero-sized surface returns an
        // unfilled param instead of dividing by zero.
        int surfaceWidth = fecSurfaceHolders[currentIndex].getSurfaceFrame().width();
        int surfaceHeight = fecSurfaceHolders[currentIndex].getSurfaceFrame().height();

        EZFECMediaPlayer.EZPTZParam ptzParam = new EZFECMediaPlayer.EZPTZParam();
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return ptzParam;
        }
        ptzParam.x = x / surfaceWidth;
        ptzParam.y = y / surfaceHeight;
        ptzParam.x = Math.min(1.0f, Math.max(0.0f, ptzParam.x));
        ptzParam.y = Math.min(1.0f, Math.max(0.0f, ptzParam.y));
        return ptzParam;

    }

    /**
     * 鱼眼缩放
     *
     * @param displayIndex
     * @param scaleFactor
     * @param maxZoom
     */
    private void onFecTouchScaleInternal(int displayIndex, float scaleFactor, float maxZoom) {
        if (null == mediaPlayer || !isFecScalable(displayIndex) || fecSubPorts[displayIndex] == -1) {
            return;
        }
        EZFECMediaPlayer mediaPlayerTmp = (EZFECMediaPlayer) mediaPlayer;
        if (fecCorrectType == 0) {
            // Type 0 maps the pinch scale into the player's zoom range. Scale 2 with maxZoom 4
            // gives (2 − 1) / 4 = 0.25, and any scale above maxZoom caps at (4 − 1) / 4 = 0.75.
            // Mode 2 of setParamFEC carries the zoom.
            float zoom = (Math.min(scaleFactor, maxZoom) - 1) / maxZoom;
            LogUtil.d(TAG, "setFecScale setParamFEC " + scaleFactor + " " + maxZoom + " " + zoom);
            if (!mediaPlayerTmp.setParamFEC(fecSubPorts[displayIndex], 2, zoom, 0, 0, 0, 0, 0, 0, 0)) {
                LogUtil.d(TAG, "setFecScale setParamFEC return fail");
            }
        } else {
            LogUtil.d(TAG, String.format("onFecTouchScale index:%d,scaleFactor:%f", displayIndex, scaleFactor));
            // 还原放大倍数，考虑到android中表达单位放大，1相当于100%
            float zoom = (1 - scaleFactor) * 2;

            // Other types send a relative step: scale 1.5 gives (1 − 1.5) × 2 = −1, and scale 0.8
            // gives +0.4. The player's current value is read first, so a positive step is dropped
            // once the value reaches maxZoom, and otherwise trimmed so it lands exactly on
            // maxZoom.
            EZFECMediaPlayer.EZFECTransformElement srtransElement = (mediaPlayerTmp
                    .getFish3DRotate(fecSubPorts[displayIndex]));
            if (srtransElement == null) {
                return;
            }
            LogUtil.i(TAG, "onFecTouchScale srtransElement.fValue = " + srtransElement.fValue);
            if (srtransElement.fValue >= maxZoom && zoom > 0) {
                return;
            }
            if (srtransElement.fValue + zoom > maxZoom) {
                zoom = maxZoom - srtransElement.fValue;
            }
            // A fresh element carrying only the step value is sent, rather than the one read back.
            srtransElement = new EZFECMediaPlayer.EZFECTransformElement();
            srtransElement.fValue = zoom;
            if (!(mediaPlayerTmp.setFish3DRotate(fecSubPorts[displayIndex], srtransElement))) {
                LogUtil.d(TAG, "onFecTouchScale setFish3DRotate return fail");
            }
        }
    }

    /**
     * 打开鱼眼矫正，生成对应处理子端口
     *
     * @param correctType
     * @param placeType
     * @return
     */
    private boolean openFecCorrectInternal(int correctType, int placeType) {
        if (null == mediaPlayer) {
            // 尚未打开播放
            return false;
        }
        // A repeat call with the same correction and place type does nothing while the ports exist.
        if ((inFecCorrectType == correctType && inFecPlaceType == placeType) && isOpen()) {
            return true;
        }
        // Types are recorded before the rebuild below, so the early return above depends only on
        // isOpen.
        inFecCorrectType = correctType;
        inFecPlaceType = placeType;

        // A negative correction type or a non-positive place type turns correction off;
        // closeFecCorrect also clears the recorded types.
        if (correctType <= -1
                || placeType <= 0) {
            closeFecCorrect(false);
            return true;
        } else {
            // 对应生成多路端口句柄,用于关联surface做分屏播放
            destroyFecSubPorts();
            // 将surface关联到SDK内部的fecSubPorts
            if (!createFecSubPorts(correctType, placeType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置拖动后的偏移
     *
     * @param displayIndex
     * @param x              当前手势x坐标
     * @param maxDistance
     */
    private void setFecMoveOffset(int displayIndex, float x, float maxDistance) {
        if (fecParam == null) {
            getFecParam(displayIndex);
        }

        // An unchanged offset is skipped, which avoids a redundant setParamFEC call and refresh on
        // every move event.
        float offset = getFecOffset(displayIndex, x, maxDistance);
        if (currentOffSet == offset) {
            LogUtil.e(TAG, "setFecMoveOffset offset return");
            return;
        }

        if (fecParam != null && fecSubPorts[displayIndex] != -1) {
            currentOffSet = offset;
            LogUtil.d(TAG, "setFecMoveOffset offset:" + offset);
            // Mode 4 applies the wide-scan offset, and the picture is refreshed only if the player
            // accepts it.
            if (((EZFECMediaPlayer) mediaPlayer).setParamFEC(fecSubPorts[displayIndex], 4, 0, currentOffSet, 0, 0, 0, 0, 0, 0)) {
                ((EZFECMediaPlayer) mediaPlayer).refreshPlay();
            } else {
                LogUtil.d(TAG, "setFecMoveOffset setParamFEC return fail");
            }
        }
    }

    private float getFecOffset(int displayIndex, float x, float maxDistance) {
        // Offsets are measured from the touch-down x and the offset held in fecParam, scaled so
        // one surface width equals maxDistance. With width 720 and maxDistance 360 the factor is
        // 0.5; starting at offset 10 and dragging from 100 to 400 gives 10 + 0.5 × 300 = 160.
        // Java's remainder keeps the sign, so dragging back 600 pixels gives −290.
        float currentWidth = fecSurfaceHolders[displayIndex].getSurfaceFrame().width();
        if (currentWidth == 0 || x == xDistance || fecParam == null) {
            return currentOffSet;
        }
        float factor = maxDistance / currentWidth;
        return (fecParam.wideScanOffset + factor * (x - xDistance)) % maxDistance;
    }

    /**
     * 设置拖动后的偏移
     *
     * @param displayIndex
     * @param x
     * @param y
     */
    private void setFecMovePosition(int displayIndex, float x, float y) {
        // Needs a measured surface and the touch-down reference from onFecTouchDown, which only
        // type 0 sets.
        if (fecSurfaceHolders[displayIndex].getSurfaceFrame().width() == 0
                || fecSurfaceHolders[displayIndex].getSurfaceFrame().height() == 0 || refPtzParam == null) {
            return;
        }

        if (fecSubPorts[displayIndex] == -1) {
            return;
        }
        EZFECMediaPlayer.EZPTZParam ptzParam = getPtzPosition(displayIndex, x, y);
        // A move smaller than 0.1 of the window in both axes, compared with the last applied
        // point, is ignored to limit player calls.
        if (currentPtzParam != null
                && (Math.abs(currentPtzParam.x - ptzParam.x) < 0.1f && Math.abs(currentPtzParam.y - ptzParam.y) < 0.1f)) {
            // 坐标未产生位移
            LogUtil.e(TAG, "setFecMovePosition position return. index = " + displayIndex);
            return;
        }
        currentPtzParam = ptzParam;
        // The touched port becomes the current PTZ port before its new window position is
        // computed.
        if (!((EZFECMediaPlayer) mediaPlayer).setCurrentPTZPortFEC(fecSubPorts[displayIndex])) {
            LogUtil.d(TAG, "setFecMovePosition setCurrentPTZPortFEC return fail");
        }

        if (fecParam == null) {
            getFecParam(displayIndex);
        }

        if (fecParam != null) {
            LogUtil.d(TAG, displayIndex + " setFecMovePosition x:" + currentPtzParam.x + ", y:" + currentPtzParam.y);
            EZFECMediaPlayer.EZPTZParam toPtzParam = new EZFECMediaPlayer.EZPTZParam();
            // setPTZToWindow turns the drag from refPtzParam to ptzParam, together with the
            // window's parameter ptzParam, into a new centre in toPtzParam, which mode 8 then
            // applies.
            if (!((EZFECMediaPlayer) mediaPlayer).setPTZToWindow(fecSubPorts[displayIndex], fecParam.ptzParam,
                    refPtzParam, ptzParam, toPtzParam)) {
                LogUtil.d(TAG, "setFecMovePosition setPTZToWindow return fail");
            }

            if (((EZFECMediaPlayer) mediaPlayer).setParamFEC(fecSubPorts[displayIndex], 8,
                    0, 0, toPtzParam.x, toPtzParam.y, 0, 0, 0, 0)) {
                // Writing into the cached array keeps the new centre for the next
                // createFecSubPorts on this device and camera.
                if (saveMovePosition) {
                    float[][] centers = getFecMovePositions(fecCorrectType, fecPlaceType);
                    centers[displayIndex][0] = toPtzParam.x;
                    centers[displayIndex][1] = toPtzParam.y;
                }
            } else {
                LogUtil.d(TAG, "setFecMovePosition setParamFEC return fail");
            }
        }
    }

    private void setSurfaceHolder(int displayIndex, SurfaceHolder surfaceHolder, boolean isCreateSuccess) {
        // Acts only on an existing port, and then only when forced or when the holder differs from
        // the stored one. The stored array itself is not updated here.
        if (mediaPlayer != null && fecSubPorts[displayIndex] != -1
                && (isCreateSuccess || fecSurfaceHolders[displayIndex] != surfaceHolder)) {
            // The old surface is detached before the new one is attached, so a null holder leaves
            // the port without a display.
            if (fecSurfaceHolders[displayIndex] != null) {
                // 先解除子端口上已绑定的surface
                ((EZFECMediaPlayer) mediaPlayer).setDisplay(fecSubPorts[displayIndex], null);
            }
            if (surfaceHolder != null) {
                // 将surface绑定到子端口
                ((EZFECMediaPlayer) mediaPlayer).setDisplay(fecSubPorts[displayIndex], surfaceHolder);
            }
            // The refresh waits until every expected window has a surface.
            if (checkAllFecSurfaceSet()) {
                mediaPlayer.refreshPlay();
            }
        }
    }

    private void getFecParam(int displayIndex) {
        if (mediaPlayer != null) {
            if (fecSubPorts[displayIndex] != -1) {
                fecParam = ((EZFECMediaPlayer) mediaPlayer).getParamFEC(fecSubPorts[displayIndex]);

                if (fecCorrectType == 0 && fecParam != null) {
                    EZFECMediaPlayer.EZPTZParam fecParamTmp = fecParam.ptzParam;
                    // Only a centre exactly equal to 0.5 on both axes is moved. Zoom, offset and
                    // circle radii are passed back unchanged, and the parameters are read again so
                    // fecParam matches the player.
                    if (fecParamTmp.x == CENTER_POSITION && fecParamTmp.y == CENTER_POSITION) {
                        // 视窗添加完成时，如果视图处于中心位置，则把坐标偏移到无暗角位置 0.5-->0.4999
                        LogUtil.e(TAG, "getFecParam setParamFEC RADIUS_4PTZ_OFFSET");
                        if (!((EZFECMediaPlayer) mediaPlayer).setParamFEC(fecSubPorts[displayIndex],
                                8, fecParam.zoom, fecParam.wideScanOffset,
                                CENTER_POSITION_OFFSET, CENTER_POSITION_OFFSET, fecParam.cycleParam.radiusLeft, fecParam.cycleParam.radiusTop,
                                fecParam.cycleParam.radiusRight, fecParam.cycleParam.radiusBottom)) {
                            LogUtil.d(TAG, "getFecParam setParamFEC return fail");
                        }
                        fecParam = ((EZFECMediaPlayer) mediaPlayer).getParamFEC(fecSubPorts[displayIndex]);
                    }
                }
            }
        }
    }

    /**
     * 关闭鱼眼端口显示
     */
    public void closeFecCorrect(boolean needDestroy) {
        // Clearing the recorded types makes the next openFecCorrectInternal rebuild even with
        // identical arguments; this happens even before a player exists.
        inFecCorrectType = -1;
        inFecPlaceType = 0;
        if (mediaPlayer == null) {
            // 尚未打开播放
            return;
        }
        destroyFecSubPorts();
    }

    @Override
    public boolean start() {
        if (!super.startRealPlay()) {
            return false;
        }
        LogUtil.d(TAG, "streamsdk. start fecrealplay");
        return true;
    }

    @Override
    public void stop() {
        // The stop message is sent after the base stop, whatever that stop did.
        super.stop();
        handleStopSuccess();
    }

    protected void handleStopSuccess() {
        LogUtil.d(TAG, "EZFecRealPlay. handleStopSuccess");
        // Message 133 is also sent by handlePlayFinished, so listeners see stop and finish alike.
        sendMessage(133, 0, null);
    }

    @Override
    protected void handleVideoSizeChange(int width, int height) {
        LogUtil.d(TAG, "EZFecRealPlay. handleVideoSizeChange");
        // The size is sent as a "width:height" string, for example "1920:1080".
        sendMessage(134, 0, width + ":" + height);
    }

    @Override
    protected void handlePlaySuccess() {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlaySuccess");
        sendMessage(102, 0, null);
        EZLogStreamClientParams logStreamClientParams = getEZLogStreamClientParams();
        // The zero-cost guard fills the log fields only on the first success for a log record. via
        // falls back to -1 when the statistics yield null. This path fills the record but does not
        // submit it.
        if (mediaPlayer != null && logStreamClientParams.cost == 0) {
            logStreamClientParams.cost = (int) (System.currentTimeMillis() - logStreamClientParams.timebyLong);
            RootStatistics rootStatistics = JsonTools.fromJson(mediaPlayer.getRootStatistics(),RootStatistics.class);
            logStreamClientParams.via = (rootStatistics != null ? rootStatistics.mFirstVIA_OK : -1);
            logStreamClientParams.errCd = 0;
        }
    }

    @Override
    protected void handlePlayFinished() {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlayFinished");
        sendMessage(133, 0, null);
    }

    @Override
    protected void handlePlayerFailed(ErrorInfo errorInfo) {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlayerFailed = " + errorInfo.errorCode);
        sendMessage(103, errorInfo.errorCode, errorInfo);
        // 收到取流错误时，从logParams里取出dc log需要的参数；打点流程
        EZLogStreamClientParams logStreamClientParams = getEZLogStreamClientParams();
        // Error 400037 skips logging. Other errors fill and submit the record once, guarded by a
        // zero cost.
        if (errorInfo.errorCode != 400037) {
            if (mediaPlayer != null && logStreamClientParams.cost == 0) {
                logStreamClientParams.errCd = errorInfo.errorCode;
                logStreamClientParams.cost = (int) (System.currentTimeMillis() - logStreamClientParams.timebyLong);
                RootStatistics rootStatistics = JsonTools.fromJson(mediaPlayer.getRootStatistics(),RootStatistics.class);
                logStreamClientParams.via = (rootStatistics != null ? rootStatistics.mFirstVIA_OK : -1);
                EZDcLogManager.getInstance().submit(logStreamClientParams);
            }
        }
    }

    @Override
    protected boolean  createEZMediaPlayer() {
        // The player is built on a stream client created from the application context; opId and
        // plTp tag this log record.
        mediaPlayer = new EZFECMediaPlayer(EZStreamClientManager.create(BaseAPI.mApplication.getApplicationContext()), initParam);
        getEZLogStreamClientParams().opId = mediaPlayer.getUUID();
        getEZLogStreamClientParams().plTp = 1;
        return true;
    }

    @Override
    protected void handlePlayAdditionalInfo(EZDevicePtzAngleInfo info) {
        sendMessage(122, 0, info);
    }

    @Override
    protected void handlePlayPrivateTokenInfo(EZPMPlayPrivateTokenInfo info) {
        sendMessage(135, 0, info);
    }

    /**
     * 设置fec view 的surface，最多取前SUB_PORT_COUNT个
     * @param surfaceHolders
     */
    public void setSurfaceHolds(SurfaceHolder[] surfaceHolders) {
        if (surfaceHolders == null || surfaceHolders.length == 0) {
            LogUtil.d(TAG, "EZFecRealPlay. setSurfaceHolds shs's length must > 0");
            return;
        }
        // Holders beyond six are ignored, so eight holders keep the first six. Slots past a
        // shorter new array keep their earlier holders but are no longer checked.
        subPortCount = surfaceHolders.length < SUB_PORT_COUNT ? surfaceHolders.length : SUB_PORT_COUNT;
        for (int i = 0; i < subPortCount; i++) {
            fecSurfaceHolders[i] = surfaceHolders[i];
        }
    }

    public void onFecTouchDown(int displayIndex, float x, float y) {
        if (mediaPlayer == null || fecSubPorts[displayIndex] == -1) {
            return;
        }
        LogUtil.d(TAG,
                String.format("EZFecRealPlay. onFecTouchDown index:%d,x=%f,y=%f", displayIndex, x, y));

        scrollResultX = true;
        scrollResultY = true;

        // The start point is kept for drag offsets. Types 0 to 2 then snapshot the reference point
        // and window parameters; other types hit-test which window's port lies under the touch.
        xDistance = x;
        yDistance = y;
        switch (fecCorrectType) {
            case 0:
                refPtzParam = getPtzPosition(displayIndex, x, y);
                getFecParam(displayIndex);
                break;
            case 1:
            case 2:
                getFecParam(displayIndex);
                break;
            default:
                EZFECMediaPlayer  mediaPlayerTmp = (EZFECMediaPlayer) mediaPlayer;
                float xPercent = x/ fecSurfaceHolders[displayIndex].getSurfaceFrame().width();
                float yPercent = y/ fecSurfaceHolders[displayIndex].getSurfaceFrame().height();
                // The touch is passed as fractions of the surface, and the returned port handle is
                // mapped back to its slot. selectedPtzIndex keeps its old value if no slot
                // matches.
                int index = mediaPlayerTmp.getCurrentPTZPortFEC(0, xPercent, yPercent);
                for(int i =0; i < fecSubPorts.length; i++){
                    if(index == fecSubPorts[i] ){
                        selectedPtzIndex = i;
                        break;
                    }
                }
                break;
        }
    }

    public void onFecTouchMove(int displayIndex, float x, float y) {
        if (mediaPlayer == null || !isFecDraggable(displayIndex) || fecSubPorts[displayIndex] == -1) {
            return;
        }
        LogUtil.d(TAG,
                String.format("EZFecRealPlay. onFecTouchMove index:%d,x=%f,y=%f", displayIndex, x, y));
        switch (fecCorrectType) {
            case 0:
                setFecMovePosition(displayIndex, x, y);
                break;
            case 1:
            case 2:
                // With maxDistance 360, a drag of one surface width spans the whole offset range.
                setFecMoveOffset(displayIndex, x, 360);
                break;
        }
    }

    public void onFecTouchUp(int displayIndex) {
        if (mediaPlayer == null) {
            return;
        }
        int mPort = fecSubPorts[displayIndex];
        if (mPort == -1) {
            return;
        }

    }

    public void onFecTouchScale(int displayIndex, float scaleFactor, float maxZoom) {
        if (isFecScalable(displayIndex)) {
            // Scale is cumulative across pinches: a base of 2 from an earlier pinch times a factor
            // of 1.5 gives 3. Equal values are not resent.
            float scale = scaleFactor * fecTouchBaseScales[displayIndex];
            if (fecTouchScales[displayIndex] != scale) {
                fecTouchScales[displayIndex] = scale;
                onFecTouchScaleInternal(displayIndex, scale, maxZoom);
            }
        }
    }

    public void onFecTouchStartScale(int displayIndex, float cur_distance) {
        if (isFecScalable(displayIndex)) {
            // Captures the scale reached so far, so the next pinch multiplies from it.
            fecTouchBaseScales[displayIndex] = fecTouchScales[displayIndex];
            fecTouchLastDistances[displayIndex] = cur_distance;
        }
    }

    public void openFecCorrect(int fecCorrectType, int fecPlaceType, boolean shouldReinit) {
        if ( (shouldReinit) || (this.fecCorrectType != fecCorrectType || this.fecPlaceType != fecPlaceType)) {
            // The fields must be set before the loop, because isFecScalable() and isFecDraggable()
            // read them to seed every window's flags.
            this.fecCorrectType = fecCorrectType;
            this.fecPlaceType = fecPlaceType;
            for (int i = 0; i < SUB_PORT_COUNT; i++) {
                fecTouchScalables[i] = isFecScalable();
                fecTouchDraggables[i] = isFecDraggable();
            }
            if (!shouldReinit) {
                // A type change clears the selection; a forced reinit keeps it.
                selectedPtzIndex = -1;
            }
            openFecCorrectInternal(fecCorrectType, fecPlaceType);
        }
    }

    public boolean isOpen() {
        return mediaPlayer != null && fecSubPorts[0] != -1;
    }

    public boolean isFecPtz(int index) {
        // Only the four quad windows of type 0 that have a live port count as PTZ windows.
        if (index < 0 || index > 3)
            return false;
        if (mediaPlayer == null || fecSubPorts[index] == -1 || fecCorrectType != 0) {
            return false;
        }

        return true;
    }

    public void setFecDraggable(int displayIndex, boolean draggable) {
        fecTouchDraggables[displayIndex] = draggable;
    }

    public void setFecScalable(int displayIndex, boolean scalable) {
        fecTouchScalables[displayIndex] = scalable;
    }

    @Override
    public void release() {
        // Ports are destroyed while the player still exists, before the base release.
        closeFecCorrect(true);
        super.release();
    }
}
