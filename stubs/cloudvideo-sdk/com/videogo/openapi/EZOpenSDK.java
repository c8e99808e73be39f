/*
 * Stand-in for the cloud video SDK's cloud (no registry serves that SDK; the real one commands
 * cameras). It answers from its input and state: a device's cameras are the channels players
 * were created for, each with its quality levels, and the devices record around the clock in
 * files of one clock hour, so a record search returns the parts of those files within the range.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EZOpenSDK {
    public static final int ERROR_INVALID_PARAM = 400002;
    public static final int ERROR_DEVICE_NOT_EXIST = 20002;
    public static final int ERROR_CAMERA_NOT_EXIST = 20032;
    /** The levels every stand-in camera offers. */
    private static final EZConstants.EZVideoLevel[] LEVELS = {
        EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET, EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED, EZConstants.EZVideoLevel.VIDEO_LEVEL_HD};

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    /** For each device serial, its channels and the level each channel streams at. */
    private final Map<String, Map<Integer, EZConstants.EZVideoLevel>> devices = new LinkedHashMap<>();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    /** Makes the channel known to the cloud; CloudOpenSDK.createPlayer calls it. */
    public synchronized void addCamera(String deviceSerial, int cameraNo) {
        devices.computeIfAbsent(deviceSerial, k -> new TreeMap<>()).putIfAbsent(cameraNo, LEVELS[0]);
    }

    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        if (deviceSerial == null || deviceSerial.isEmpty()) {
            throw new BaseException("device serial is empty", ERROR_INVALID_PARAM);
        }
        Map<Integer, EZConstants.EZVideoLevel> cameras = devices.get(deviceSerial);
        if (cameras == null) {
            throw new BaseException("device not found: " + deviceSerial, ERROR_DEVICE_NOT_EXIST);
        }
        List<EZCameraInfo> cameraInfos = new ArrayList<>();
        for (Map.Entry<Integer, EZConstants.EZVideoLevel> camera : cameras.entrySet()) {
            ArrayList<EZVideoQualityInfo> qualities = new ArrayList<>();
            for (EZConstants.EZVideoLevel level : LEVELS) {
                qualities.add(new EZVideoQualityInfo(level.getVideoLevel(), level.getQualityName()));
            }
            cameraInfos.add(new EZCameraInfo(camera.getKey(), qualities, camera.getValue()));
        }
        return new EZDeviceInfo(cameraInfos, EZConstants.EZTalkbackCapability.TALKBACK_FULL_DUPLEX, true);
    }

    public synchronized void setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        Map<Integer, EZConstants.EZVideoLevel> cameras = devices.get(deviceSerial);
        if (cameras == null || !cameras.containsKey(cameraNo)) {
            throw new BaseException("camera not found: " + deviceSerial + "/" + cameraNo, ERROR_CAMERA_NOT_EXIST);
        }
        EZConstants.EZVideoLevel level = EZConstants.EZVideoLevel.of(videoLevel);
        if (level == null || level.ordinal() >= LEVELS.length) {
            throw new BaseException("level not offered: " + videoLevel, ERROR_INVALID_PARAM);
        }
        cameras.put(cameraNo, level);
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (Calendar[] part : recordParts(deviceSerial, startTime, endTime)) {
            EZDeviceRecordFile file = new EZDeviceRecordFile();
            file.setSeq(files.size());
            file.setCameraType(String.valueOf(cameraNo));
            file.setBegin(format.format(part[0].getTime()));
            file.setEnd(format.format(part[1].getTime()));
            file.setStartTime(part[0]);
            file.setStopTime(part[1]);
            file.setType(1);
            files.add(file);
        }
        return files;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        List<EZCloudRecordFile> files = new ArrayList<>();
        for (Calendar[] part : recordParts(deviceSerial, startTime, endTime)) {
            EZCloudRecordFile file = new EZCloudRecordFile();
            file.setStartTime(part[0]);
            file.setStopTime(part[1]);
            files.add(file);
        }
        return files;
    }

    /** The parts of the hourly record files that lie within [startTime, endTime]. */
    private static List<Calendar[]> recordParts(String deviceSerial, Calendar startTime, Calendar endTime) throws BaseException {
        if (deviceSerial == null || deviceSerial.isEmpty()) {
            throw new BaseException("device serial is empty", ERROR_INVALID_PARAM);
        }
        if (endTime.before(startTime)) {
            throw new BaseException("the range ends before it starts", ERROR_INVALID_PARAM);
        }
        List<Calendar[]> parts = new ArrayList<>();
        Calendar begin = (Calendar) startTime.clone();
        while (begin.before(endTime)) {
            Calendar end = (Calendar) begin.clone();
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            end.add(Calendar.HOUR_OF_DAY, 1);
            if (end.after(endTime)) {
                end = (Calendar) endTime.clone();
            }
            parts.add(new Calendar[]{begin, end});
            begin = (Calendar) end.clone();
        }
        return parts;
    }
}
