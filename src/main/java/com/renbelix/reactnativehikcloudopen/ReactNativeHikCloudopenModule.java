/*
 * Bridges a cloud camera SDK to React Native. JS calls set up the SDK, start live preview, search
 * and replay recordings from the device SD card or the cloud, and drive sound, capture, local
 * recording, rate, seeking and intercom. Three players are shared state: startPlay recreates
 * mRealPlayer and mTalkPlayer, and each record search recreates videoBackPlayer, so preview calls
 * need startPlay first and playback calls need a search first. Methods taking a type use
 * "video_back" for the playback player and any other value, null included, for preview. Slow SDK
 * work runs on new threads or the RxJava io scheduler and answers through a Promise or Callback.
 */
package com.renbelix.reactnativehikcloudopen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callback.ResultListener;

import feedback.Feedback;

import support.PlayerManager;

public class ReactNativeHikCloudopenModule extends ReactNativeHikCloudopenSpec {
  public static final String NAME = "ReactNativeHikCloudopen";
  /**
   * Preview player; DeviceInfoCallback and RealPlayCallback reach it through the static accessors
   * below.
   */
  private CloudVideoPlayer mRealPlayer;
  /**
   * A second player on the same device and channel, used only for intercom.
   */
  private CloudVideoPlayer mTalkPlayer;
  /**
   * Playback player; null until the first searchRecordFileFromCloud or searchRecordFileFromDevice
   * call.
   */
  private CloudVideoPlayer videoBackPlayer;
 private String verifyCode;
 private String mDeviceSerial;
 private int mChannelNo;
 /**
  * Shared pattern for record times; the search threads work on clones of it.
  */
 private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
 /**
  * Starting level, replaced when DeviceInfoCallback stores the matched camera's level.
  */
 private int mCurrentlevelQuality = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel();

  /**
   * Holds the latest setPlaybackRate subscription so its observer can dispose it on completion or
   * error; each call overwrites it.
   */
  private Disposable mPlaybackRateDisposable;
  private Disposable mPlayerDeviceInfoDisposable;
  private Disposable mPlayerLevelSettingDisposable;
 //可播放的码流List
 private ArrayList<EZVideoQualityInfo> mVideoQualityList;


  private final ReactApplicationContext mReactContext;

  ReactNativeHikCloudopenModule(ReactApplicationContext context) {
    super(context);
    mReactContext = context;
  }

  /**
   * These static accessors give the package's callback classes read and write access to private
   * player and quality state.
   */
  static CloudVideoPlayer getRealPlayer(ReactNativeHikCloudopenModule module) {
    return module.mRealPlayer;
  }

  static ReactApplicationContext getReactContext(ReactNativeHikCloudopenModule module) {
    return module.mReactContext;
  }

  static int getCurrentLevelQuality(ReactNativeHikCloudopenModule module) {
    return module.mCurrentlevelQuality;
  }

  static void setCurrentLevelQuality(ReactNativeHikCloudopenModule module, int levelQuality) {
    module.mCurrentlevelQuality = levelQuality;
  }

  static ArrayList<EZVideoQualityInfo> getVideoQualityList(ReactNativeHikCloudopenModule module) {
    return module.mVideoQualityList;
  }

  static void setVideoQualityList(ReactNativeHikCloudopenModule module, ArrayList<EZVideoQualityInfo> videoQualityList) {
    module.mVideoQualityList = videoQualityList;
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   *是否横屏
   */
  @ReactMethod
  public void setOrientation(Boolean isLandscape){

      // With no attached activity the request is dropped silently.
      if (mReactContext.getCurrentActivity() == null) {
          return;
      }
      if (isLandscape) {
          mReactContext.getCurrentActivity().setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
          // UNSPECIFIED returns the choice to the system instead of forcing portrait.
          mReactContext.getCurrentActivity().setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

      }

  }

  /**
   * 在缓存目录中创建文件夹
   */
  @ReactMethod
  public void createdFolder(String folderName,Promise promise) {
      File cacheDir = mReactContext.getCacheDir();
      File folder = new File(cacheDir, folderName);
      // The absolute path is resolved whether or not mkdirs succeeds; a failure is only logged.
      if (!folder.exists()) {
          boolean created = folder.mkdirs();
          if (created) {
              Log.d("Android", "成功创建文件夹: " + folder.getAbsolutePath());
          } else {
              Log.e("Android", "创建文件夹失败");
          }
      }
      promise.resolve(folder.getAbsolutePath());
  }

  /**
   * 创建以当前日期命名的文件夹
   */
  public String createFilePath(){
      File cacheDir = mReactContext.getCacheDir();
      // The name comes from the default-locale date format, so getFiles lists the folder only when
      // that format produces four digits, dash, two digits, dash, two digits.
      String name = DateFormat.getDateInstance().format(new Date());
      File folder = new File(cacheDir, name);
      if (!folder.exists()) {
          boolean created = folder.mkdirs();
          if (created) {
              Log.d("Android", "成功创建文件夹: " + folder.getAbsolutePath());
          } else {
              Log.e("Android", "创建文件夹失败");
          }
      }
      return  folder.getAbsolutePath();
  }

  /**
   * 列出缓存目录中按日期命名的文件夹
   * 以及其中的文件
   */
  @ReactMethod
  public void getFiles(Promise promise) {

      String folderPath = mReactContext.getCacheDir().getAbsolutePath();
      File folder = new File(folderPath);

      // listFiles returns null when the cache path is not a readable directory; that case only
      // logs an error.
      File[] files = folder.listFiles();
      if (files != null) {
          // 定义日期格式的正则表达式
          String dateRegex = "\\d{4}-\\d{2}-\\d{2}";
          Pattern pattern = Pattern.compile(dateRegex);

          // 存储符合日期规则的文件夹名
          List<String> dateNamedFolders = new ArrayList<>();

          // 遍历文件夹
          for (File file : files) {
              // 检查文件名是否符合日期规则
              Matcher matcher = pattern.matcher(file.getName());
              // matches needs the whole name to fit the pattern, so names with extra text are
              // skipped; plain files with such names pass too.
              if (matcher.matches()) {
                  dateNamedFolders.add(file.getName());
                  Log.d("Android", "符合时间规则的文件夹：" + file.getName());
              }
          }
          // 存储最终结果的Map
          Map<String, List<String>> result = new HashMap<>();
          // 遍历符合日期规则的文件夹
          for (String dateFolder : dateNamedFolders) {
              String dateFolderPath = folderPath + File.separator + dateFolder;
              File dateFolderFile = new File(dateFolderPath);
              // 获取文件夹中的所有文件
              File[] dateFolderFiles = dateFolderFile.listFiles();

              // 存储符合条件的文件路径的List
              List<String> filePaths = new ArrayList<>();

              // 遍历文件，获取文件路径
              if (dateFolderFiles != null) {
                  for (File dateFile : dateFolderFiles) {
                      String filePath = dateFile.getAbsolutePath();
                      Log.d("Android", "文件的地址是：" + filePath);
                      filePaths.add(filePath);
                  }
              }

              // 将日期文件夹名和对应的文件路径列表添加到Map中
              result.put(dateFolder, filePaths);
          }
          // debug使用
          Log.d("Android","data " + result);
          // Copied into a HashMap<String, Object> to suit makeNativeMap. JS gets an object from
          // folder name to an array of absolute file paths.
          promise.resolve(Arguments.makeNativeMap(new HashMap<String, Object>(result)));
      } else {
          // 处理文件夹为空或发生错误的情况
          Log.e("Android", "获取文件夹列表时出现错误");
      }
  }

  /**
   * 截图保存到文件路径,按播放类型选择播放器
   */
  @ReactMethod
  public void capturePicture(String path,String type,Promise promise){
      CloudVideoPlayer player = mRealPlayer;

      // Objects.equals tolerates a null type, which keeps the preview player.
      if( Objects.equals(type, "video_back")) {
          player = videoBackPlayer;
    }

      // Before preview or a playback search has made the selected player, there is nothing to capture.
      if (player == null) {
          promise.resolve(false);
          return;
      }
      CloudVideoPlayer finalPlayer = player;
      // Capture runs on a new thread. A return of 0 from capturePicture resolves true and any
      // other value resolves false.
      new Thread(new Runnable() {
		@Override
		public void run() {
           if(finalPlayer.getEzPlayer().capturePicture(path) == 0){
               promise.resolve(true);
           } else{
               promise.resolve(false);
           }
		}
	}).start();

  }

  /**
   * 初始化SDK
   */
  @ReactMethod
  public void initCloudSDK(String appKey,String encryptKey,Promise promise) {
      Feedback.log("正在初始化中...");
      Activity currentActivity = mReactContext.getCurrentActivity();
      if (currentActivity != null) {
          // Debug logging and the encrypted data cache are configured on the singleton before
          // init. The promise is settled only inside the init callback.
          CloudOpenSDK.getInstance()
                  .setLogDebugMode(true)
                  .setDataCacheEncrypt(true, encryptKey)
                  .init(currentActivity.getApplication(), appKey, new OnCommonCallBack() {
                      @Override
                      public void onSuccess() {
                          promise.resolve("SDK初始化成功");
                          Feedback.log("SDK初始化成功");
                      }

                      @Override
                      public void onFailed(Exception error) {
                          promise.reject("init_cloud_open_sdk","SDK初始化失败：" + error.getMessage());
                          Toast.makeText(currentActivity.getApplicationContext(), "SDK初始化失败", Toast.LENGTH_SHORT).show();
                          Feedback.error(mReactContext, "ReactNativeHikvision: " + error.getMessage());
                      }
                  });
      } else {
          promise.reject("init_cloud_open_sdk", "当前Activity为空");
      }
  }

  /**
   * 启动开关声音
   */
  @ReactMethod
  public void openSound(String type,Callback callback){
          // Sound is toggled on the player the type selects. The callback receives the player's
          // own return value.
          CloudVideoPlayer player = mRealPlayer;
          Log.e("mRealPlayer","开启声音");
          if( Objects.equals(type, "video_back")) {
              player = videoBackPlayer;
          }
          // With no player the method returns without invoking the callback.
          if (player == null) {
              return;
          }
         callback.invoke(player.openSound());
  }

  /**
   * 关闭开关声音
   */
  @ReactMethod
  public void closeSound(String type,Callback callback){
          CloudVideoPlayer player = mRealPlayer;
          Log.e("mRealPlayer","关闭声音");
          if( Objects.equals(type, "video_back")) {
              player = videoBackPlayer;
          }
          if (player == null) {
              return;
          }
          callback.invoke(player.closeSound());
  }

  /**
   * 初始化SDK
   */
  @ReactMethod
  public void initSDKWithAppKey(String appKey,String appSecret ,Callback callback) {
      Activity currentActivity = mReactContext.getCurrentActivity();
      // 检查Activity是否为空
      if (currentActivity == null) {
          Feedback.show(mReactContext,"当前Activity为空");
          return;
      }
      // The SDK call runs on a new thread. The callback receives a message string for both
      // outcomes, so JS tells success from failure only by the text.
      new Thread(() -> {
          CloudOpenSDK.getInstance().initWithAccountInfo(currentActivity.getApplication(), appKey, appSecret, "", new OnCommonCallBack() {
              @Override
              public void onSuccess() {
                  callback.invoke("SDK初始化成功");
              }

              @Override
              public void onFailed(Exception error) {
                  callback.invoke("SDK初始化失败：" + error.getMessage());
              }
          });
      }).start();
  }

  // 查询萤石云录屏文件列表
  private void searchRecordFiles(String deviceSerial, int channelNo, String verifyCode, Calendar beginTime, Calendar endTime, String queryType, Promise promise) throws BaseException {
      // Every search releases videoBackPlayer and replaces it with a new player for this device and
      // channel. startBackPlay, seekPlayback and setPlaybackRate act on that player, so a search has
      // to come before playback. The verify code is applied only when it is non-empty.
      mDeviceSerial = deviceSerial ;
      mChannelNo = channelNo;
      if (videoBackPlayer != null) {
          videoBackPlayer.release();
      }
      videoBackPlayer = CloudOpenSDK.getInstance().createPlayer(deviceSerial, channelNo);
      if(!TextUtils.isEmpty(verifyCode)){
          this.verifyCode = verifyCode;
          videoBackPlayer.setPlayVerifyCode(verifyCode);
      }
        // 查询sd卡文件
      if(Objects.equals(queryType, "SD")){
          // The SD branch passes the fields mDeviceSerial and mChannelNo, read when the thread
          // runs. The cloud branch passes the method parameters.
          new Thread(new Runnable() {
              public void run() {
                  try {
                      // Each search formats with its own copy, as SimpleDateFormat is not thread-safe.
                      SimpleDateFormat dateFormat = (SimpleDateFormat) ReactNativeHikCloudopenModule.this.dateFormat.clone();
                      List<EZDeviceRecordFile> deviceRecordFiles = CloudOpenSDK.getEZOpenSDK().searchRecordFileFromDevice(mDeviceSerial,mChannelNo,beginTime,endTime);
                      WritableArray resultArray = new WritableNativeArray();
                      // Each SD entry keeps seq, begin and end as returned, plus type and camera
                      // type. Start and stop times are formatted yyyy-MM-dd HH:mm:ss, the keys
                      // startPlaybackFromDevice reads back.
                      for (EZDeviceRecordFile recordFile: deviceRecordFiles) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("seq",recordFile.getSeq());
                        map.putString("channelType",recordFile.getCameraType());
                        map.putString("begin",recordFile.getBegin());
                        map.putString("end",recordFile.getEnd());
                        Log.d("Android_Time",dateFormat.format(recordFile.getStartTime().getTime()));
                        map.putString("startTime",dateFormat.format(recordFile.getStartTime().getTime()));
                        map.putString("stopTime",dateFormat.format(recordFile.getStopTime().getTime()));
                        map.putInt("type",recordFile.getType());
                        resultArray.pushMap(map);
                      }
                      promise.resolve(resultArray);
                  }catch (BaseException error){

                      promise.reject("SEARCH_SD_FILES_ERROR", error.getMessage());
                      Feedback.error(mReactContext, "ReactNativeHikvision: " + error.getMessage());
                  }
              }
          }).start();
      }else {
          // 查询云端文件
          new Thread(new Runnable() {
              public void run() {
                  try {
                      SimpleDateFormat dateFormat = (SimpleDateFormat) ReactNativeHikCloudopenModule.this.dateFormat.clone();
                      List<EZCloudRecordFile> cloudRecordFiles = CloudOpenSDK.getEZOpenSDK().searchRecordFileFromCloud(deviceSerial,channelNo,beginTime,endTime);
                      WritableArray resultArray = new WritableNativeArray();
                      for (EZCloudRecordFile recordFile: cloudRecordFiles) {
                        WritableMap map = Arguments.createMap();
                        // The same keys and pattern as the SD entries, for startPlaybackFromCloud.
                        map.putString("startTime",dateFormat.format(recordFile.getStartTime().getTime()));
                        map.putString("stopTime",dateFormat.format(recordFile.getStopTime().getTime()));
                        resultArray.pushMap(map);
                      }
                      promise.resolve(resultArray);
                  }catch (BaseException error){
                      promise.reject("SEARCH_CLOUD_FILES_ERROR", error.getMessage());
                      Feedback.error(mReactContext, "ReactNativeHikvision: " + error.getMessage());
                  }
              }
          }).start();
      }
}

  @ReactMethod
  public  void searchRecordFileFromCloud(String deviceSerial, int channelNo, String verifyCode, String beginTime, String endTime, Promise promise) throws BaseException {
      // Unparseable strings fall back to the current time, so a malformed bound still runs a
      // search.
      Calendar begin = convertStringToCalendar(beginTime);
        Calendar end = convertStringToCalendar(endTime);
      Log.d("ANDROID 开始时间：",String.valueOf(begin));
      Log.d("ANDROID 结束时间：",String.valueOf(end));
      // The literal "SD" picks the device branch; this "CLOUD" reaches the else branch.
      searchRecordFiles(deviceSerial,channelNo,verifyCode,begin,end,"CLOUD",promise);
  }


  @ReactMethod
  public void searchRecordFileFromDevice(String deviceSerial, int channelNo, String verifyCode, String beginTime, String endTime, Promise promise) throws BaseException {
      Calendar begin = convertStringToCalendar(beginTime);
      Calendar end = convertStringToCalendar(endTime);
      Log.d("ANDROID 开始时间：",String.valueOf(begin));
      Log.d("ANDROID 结束时间：",String.valueOf(end));
      searchRecordFiles(deviceSerial,channelNo,verifyCode,begin,end,"SD",promise);

  }

  /**
   * Creates a new SimpleDateFormat on each call, so concurrent callers share no formatter.
   * DateFormat.parse reads from the start of the text, so trailing characters after a valid
   * "yyyy-MM-dd HH:mm:ss" prefix are ignored.
   */
  public static Calendar convertStringToCalendar(String dateString) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date date = sdf.parse(dateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            // 解析失败时返回当前时间
        }
        return calendar;
  }
  /**
   * Integer.parseInt throws NumberFormatException on non-numeric text. A number that equals no
   * constant's value keeps EZ_PLAYBACK_RATE_1.
   */
  public static EZConstants.EZPlaybackRate convertStringToRate(String rateString){

          EZConstants.EZPlaybackRate rate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1 ;
          int value = Integer.parseInt(rateString);
          for (EZConstants.EZPlaybackRate zRate: EZConstants.EZPlaybackRate.values()) {
              if(zRate.value == value) {
                  rate = zRate;
                  break;
              }
          }
          return rate;
  }

    /**
     * Plays the device file when it is non-null, otherwise the cloud file. The promise resolves
     * true when playback starts, false when it finishes or stops, and is rejected with the numeric
     * error code on failure.
     */
    public void startBackPlay(EZDeviceRecordFile zDeviceFile, EZCloudRecordFile zCloudfile, Promise promise){
        // videoBackPlayer exists only after a search, and the surface is taken from PlayerManager
        // each time.
        videoBackPlayer.setSurfaceHolder(PlayerManager.getInstance().getSurfaceHolder());
        videoBackPlayer.setOnBackPlayListener(new CloudOpenSDKListener.OnBackPlayListener() {
            @Override
            public void onBackPlaySuccess() {
                super.onBackPlaySuccess();
                promise.resolve(true);

            }

            @Override
            public void onBackPlayFailed(int errorCode, String msg, String cameraId, String snapUrl) {
                super.onBackPlayFailed(errorCode, msg, cameraId, snapUrl);
                promise.reject("error",String.valueOf(errorCode));
            }

            @Override
            public void onBackPlayFinish() {
                super.onBackPlayFinish();
                promise.resolve(false);
            }

            @Override
            public void onStopBackPlaySuccess() {
                super.onStopBackPlaySuccess();
                promise.resolve(false);
                LogUtils.deBug("onStopBackPlaySuccess");
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                super.onVideoSizeChanged(width, height);
            }
        });

        if(zDeviceFile != null) {
            videoBackPlayer.startPlayback(zDeviceFile);
        }else  {
            videoBackPlayer.startPlayback(zCloudfile);
        }
  }
  @ReactMethod
  public void setPlaybackRate(String rate,Callback callback){
      EZConstants.EZPlaybackRate zRate = convertStringToRate(rate);
      // The rate change runs on an io thread. Its result is emitted once and then the stream
      // completes.
      mPlaybackRateDisposable = Observable.create(emitter -> {
          // 设置倍速
          emitter.onNext(videoBackPlayer.setPlaybackRate(zRate));
          emitter.onComplete();
      })
              .subscribeOn(Schedulers.io())
              // 订阅
              .subscribeWith(new DisposableObserver(){
                  @Override
                  public void onNext(Object o) {
                      // setPlaybackRate's result arrives as Object and is cast back to Boolean for
                      // the callback.
                      invokeCallback((Boolean)o);
                  }
                  private void invokeCallback(Boolean success) {
                      callback.invoke(success);
                  }
                  // On error the subscription is only disposed, and the callback is not invoked.
                  public void onError(Throwable e) {
                      if (mPlaybackRateDisposable != null && (!mPlaybackRateDisposable.isDisposed())) {
                          mPlaybackRateDisposable.dispose();
                      }
                  }

                  public void onComplete() {
                      if (mPlaybackRateDisposable != null && (!mPlaybackRateDisposable.isDisposed())) {
                          mPlaybackRateDisposable.dispose();
                      }
                  }

              });

      }

  /**
   * 设置码流清晰度
   */
  @ReactMethod
  public void setVideoLevel(int level, Promise promise) {
      // Delegated to PlayerManager on the preview player. The promise resolves with the boolean
      // result and is never rejected here.
      PlayerManager.getInstance().setVideoLevel(mRealPlayer, level, new ResultListener() {
          @Override
          public void onResult(Boolean success) {
              promise.resolve(success);
          }
      });
  }

  /**
   * 开始本地录制,按播放类型选择播放器
   */
  @ReactMethod
  public void startLocalRecordWithPath(String type,String path,Promise promise){
      CloudVideoPlayer player = mRealPlayer;

      if( Objects.equals(type, "video_back")) {
          player = videoBackPlayer;
      }
      if (player == null) {
          promise.resolve(false);
          return;
      }

      CloudVideoPlayer finalPlayer = player;
      // Recording starts on a new thread. The download callback set right after it resolves true
      // on success and false on error.
      new Thread(new Runnable() {
          @Override
          public void run() {
              finalPlayer.startLocalRecordWithFile(path);
              finalPlayer.getEzPlayer().setStreamDownloadCallback(new EZOpenSDKListener.EZStreamDownloadCallback() {
                  @Override
                  public void onSuccess(String filePath) {
                      promise.resolve(true);
                      Log.d("Android", "录制成功，文件地址: " + path);
                  }
                  @Override
                  public void onError(EZOpenSDKListener.EZStreamDownloadError error) {
                      promise.resolve(false);
                      Log.d("Android", "录制失败: " + path);
                      LogUtils.deBug("录制失败");
                  }
              });
          }
      }).start();
  }

  /**
   * 停止录制
   */
  @ReactMethod
  public void stopLocalRecord(String type,Callback callback) {
      CloudVideoPlayer player = mRealPlayer;
      if( Objects.equals(type, "video_back")) {
          player = videoBackPlayer;
      }
      if (player == null) {
          return;
      }
      // The callback receives stopLocalRecord's return value from the selected player.
      callback.invoke(player.stopLocalRecord());

  }

  /**
   * 停止回放
   */
  @ReactMethod
  public void stopPlayback(Callback callback) {

      if (videoBackPlayer == null) {
          return;
      }
      callback.invoke(videoBackPlayer.stopPlayback());
  }

  /**
   * 停止播放
   */
  @ReactMethod
  public void stopPlay(Callback callback) {
      if (mRealPlayer == null) {
          return;
      }
      callback.invoke(mRealPlayer.stopRealPlay());
  }

  /**
   * 删除文件
   */
  @ReactMethod
  public void removeFile(String path,Promise promise) {

     // A missing file and a failed delete both resolve false, so only a successful delete resolves
     // true.
     File file = new File(path);
      if (file.exists()) {
        if(file.delete()) {
            promise.resolve(true);
        }else {
            promise.resolve(false);
        }
      } else {
          promise.resolve(false);
      }

  }

  /**
   * 停止对讲
   */
  @ReactMethod
  public void stopVoiceTalk(Callback callback) {
      if (mTalkPlayer == null) {
          return;
      }
      callback.invoke(mTalkPlayer.stopVoiceTalk());
  }

  /**
   * 视频回放跳转
   */
  @ReactMethod
  public void seekPlayback(String time) {
    // Takes the same pattern as the search output. Unparseable text seeks to the current time.
    Calendar zTime = convertStringToCalendar(time);
      videoBackPlayer.seekPlayback(zTime);
  }

  /**
   * 设置对讲状态
   */
  @ReactMethod
  public void setVoiceTalkStatus(String type,Boolean open) {
      // type is not read; intercom always goes through mTalkPlayer.
      mTalkPlayer.setVoiceTalkStatus(open);
  }

  /**
   * 释放播放器
   */
  @ReactMethod
  public void videoPlayerRelease(String type) {
      // "video_back" releases the playback player; any other type releases preview and intercom.
      CloudVideoPlayer player = mRealPlayer;
      // "video_back" releases only the playback player. Every other type releases the intercom
      // player here and then the preview player.
      if( Objects.equals(type, "video_back")) {
          player = videoBackPlayer;
      } else {
          mTalkPlayer.release();
      }
      player.release();
  }

  /**
   * 开始预览播放
   */
  @ReactMethod
  public void startPlay(String deviceSerial, int channelNo, String verifyCode,Promise promise) {

      mDeviceSerial = deviceSerial ;
      mChannelNo = channelNo;
      // Left empty here; RealPlayCallback fills it when preview succeeds.
      WritableMap resultMap = Arguments.createMap();
      // Players of an earlier preview are released before they are replaced.
      if (mRealPlayer != null) {
          mRealPlayer.release();
          mTalkPlayer.release();
      }
      // Both players open the same device and channel. Only the preview player gets the surface,
      // and both get the verify code when one is given.
      mRealPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
      mTalkPlayer= CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
      mRealPlayer.setSurfaceHolder(PlayerManager.getInstance().getSurfaceHolder());
      if(!TextUtils.isEmpty(verifyCode)) {
          this.verifyCode = verifyCode;
          mRealPlayer.setPlayVerifyCode(verifyCode);
          mTalkPlayer.setPlayVerifyCode(verifyCode);
      }
      // 获取设备信息
      PlayerManager.getInstance().getDeviceInfo(deviceSerial, new DeviceInfoCallback(this,channelNo,resultMap,promise));
  }

  /**
   * 监听对讲开始与停止
   */
  @ReactMethod
  public void startVoiceTalk(Callback callback) {
      // Only registers the listener on mTalkPlayer. A start reports true, a stop reports false,
      // and a failure invokes nothing.
      mTalkPlayer.setOnVoicTalkListener(new CloudOpenSDKListener.OnVoiceTalkListener() {
		@Override
		public void onStartVoiceTalkSuccess() {
            callback.invoke(true);
		}

		@Override
		public void onStopVoiceTalkSuccess() {

            callback.invoke(false);
		}

		@Override
		public void onVoiceTalkFail(int errorCode, String description, String snapUrl, String detail) {
		}

	});
  }
  @ReactMethod
  public void startPlaybackFromCloud(ReadableMap cloudFile,Promise promise) {
      // The keys mirror the cloud search output, as startPlaybackFromDevice's do the SD search's.
      EZCloudRecordFile ezCloud = new EZCloudRecordFile();
      // Only start and stop times are set; they are parsed with the same pattern the cloud search
      // produced.
      ezCloud.setStartTime(convertStringToCalendar(cloudFile.getString("startTime")));
      ezCloud.setStopTime(convertStringToCalendar(cloudFile.getString("stopTime")));
      startBackPlay(null,ezCloud,promise);
  }
  @ReactMethod
  public void startPlaybackFromDevice(ReadableMap deviceFile,Promise promise) {
      // Rebuilds the SD file from the keys searchRecordFiles wrote, so the map should come from a
      // device search result.
      EZDeviceRecordFile ezDevice = new EZDeviceRecordFile();
      ezDevice.setSeq(deviceFile.getInt("seq"));
      ezDevice.setBegin(deviceFile.getString("begin"));
      ezDevice.setEnd(deviceFile.getString("end"));
      ezDevice.setStartTime(convertStringToCalendar(deviceFile.getString("startTime")));
      ezDevice.setStopTime(convertStringToCalendar(deviceFile.getString("stopTime")));
      startBackPlay(ezDevice,null,promise);
  }

}
