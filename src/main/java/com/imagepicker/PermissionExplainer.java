/*
 * Opens the PictureSelector image gallery, routes its camera button to a SimpleCameraX capture
 * screen, and while either one asks for a permission, shows a text banner in the current view
 * explaining why. The banner is added and removed through a shared tag string, so showExplain and
 * hideExplain pair up on the same ViewGroup. When the camera reports a denial, a dialog offers to
 * open the system settings. setResultListener must be called before openGallery, because forResult
 * receives whatever listener the field holds at that moment.
 */
package com.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReactApplicationContext;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.luck.picture.lib.widget.MediumBoldTextView;

import com.luck.lib.camerax.SimpleCameraX;
import com.luck.lib.camerax.CameraImageEngine;

import com.luck.picture.lib.permissions.PermissionConfig;

import com.luck.picture.lib.utils.DensityUtil;

import com.luck.lib.camerax.listener.OnSimpleXPermissionDeniedListener;
import com.luck.lib.camerax.listener.OnSimpleXPermissionDescriptionListener;

import com.luck.picture.lib.interfaces.OnCameraInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import com.luck.lib.camerax.permissions.SimpleXPermissionUtil;

import com.luck.picture.lib.dialog.RemindDialog;

public class PermissionExplainer {

    /**
     * One camera interceptor per instance, reused by every openGallery call.
     */
    private PickerCallback pickerCallback;
    private ReactApplicationContext reactContext;
    private OnResultCallbackListener<LocalMedia> resultListener;

    public PermissionExplainer(ReactApplicationContext context){
        this.reactContext = context;
        this.pickerCallback = new PickerCallback();
    }

    /**
     * Static entry points shared by the gallery's description listener and ExplainCallback.
     */
    static void showExplain(boolean isMultiChoice, ViewGroup viewGroup, String[] permissions){

        addExplainView(isMultiChoice, viewGroup, permissions);
    }

    static void hideExplain(ViewGroup viewGroup){
        removeExplainView(viewGroup);
    }

    /**
     * Picks the text from the first permission only, so the array must be non-empty: camera,
     * record audio (worded for video when isMultiChoice, for plain recording otherwise) or, for
     * anything else, storage. The first line is the header, which the spans enlarge to 16dp and
     * color.
     */
    private static void addExplainView(boolean isMultiChoice, ViewGroup viewGroup, String[] permissions){
        int padding = DensityUtil.dip2px(viewGroup.getContext(), 10);
        int padding_v = DensityUtil.dip2px(viewGroup.getContext(), 15);
        // 创建MediumBoldTextView对象
        MediumBoldTextView textView = new MediumBoldTextView(viewGroup.getContext());
        // This tag is the only link to removeExplainView, which finds the banner by the same
        // string.
        textView.setTag("TAG_EXPLAIN_VIEW");
        // 设置字体大小为14sp
        textView.setTextSize(14);
        // 设置字体颜色为#333333
        textView.setTextColor(Color.parseColor("#333333"));
        // 设置边距
        textView.setPadding(padding, padding_v, padding, padding_v);

        String headTitle;
        String title;
        if (TextUtils.equals(permissions[0], PermissionConfig.CAMERA[0])) {
            headTitle = "相机权限使用说明";
            title = headTitle + "\n用户app用于拍照/录视频";
        }
        else if (TextUtils.equals(permissions[0], Manifest.permission.RECORD_AUDIO)) {
            if (isMultiChoice) {
                headTitle = "麦克风权限使用说明";
                title = headTitle + "\n用户app用于录视频时采集声音";
            }else{
                headTitle = "录音权限使用说明";
                title = headTitle + "\n用户app用于采集声音";
            }
        }else{
            headTitle = "存储权限使用说明";
            title = headTitle + "\n用户app写入/下载/保存/读取/修改/删除图片、视频、文件等信息";
        }


        int headLength = headTitle.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(viewGroup.getContext(), 16)), 0, headLength,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF333333), 0, headLength,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置文本内容
        textView.setText(builder);
        // 创建布局参数
        if (isMultiChoice) {
            // isMultiChoice also picks the layout-params class: RelativeLayout params placed below
            // the status bar, or ConstraintLayout params pinned to the parent's top.
            // ExplainCallback always passes true, so the camera's parent view gets the
            // RelativeLayout form.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(viewGroup.getContext());
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            viewGroup.addView(textView, layoutParams);
        }else {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            viewGroup.addView(textView, layoutParams);
        }
    }

    private static void removeExplainView(ViewGroup viewGroup){
        // findViewWithTag searches the whole subtree, so a banner nested below viewGroup is found
        // too.
        View explainView = viewGroup.findViewWithTag("TAG_EXPLAIN_VIEW");
        viewGroup.removeView(explainView);
    }

    public void setResultListener(OnResultCallbackListener<LocalMedia> resultListener){
        this.resultListener = resultListener;
    }

    /**
     * Opens PictureSelector's image gallery with the camera interceptor and the result listener.
     * The banner explains each permission the gallery asks for. A selectionLimit of 1 means
     * single choice; a larger one caps the number of picks.
     */
    public void openGallery(Activity activity, int selectionLimit){
        // Any limit other than 1 means multiple choice, but only limits above 1 set a cap, so 0 or
        // a negative value leaves the library's default maximum. E.g. 5 gives MULTIPLE with at
        // most 5 picks; 1 gives SINGLE.
        boolean isMultiChoice = selectionLimit != 1;
        PictureSelectionModel model = PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(new GlideEngine())
            .setSelectionMode(isMultiChoice ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
            .setCameraInterceptListener(pickerCallback)
            .setPermissionDescriptionListener(new OnPermissionDescriptionListener() {
                @Override
                public void onPermissionDescription(Fragment fragment, String[] permissionArray) {
                    // requireView throws if the fragment has no view yet; its root view is cast to
                    // ViewGroup to host the banner.
                    showExplain(isMultiChoice, (ViewGroup) fragment.requireView(), permissionArray);
                }

                @Override
                public void onDismiss(Fragment fragment) {
                    hideExplain((ViewGroup) fragment.requireView());
                }
            });
        if (selectionLimit > 1) {
            model.setMaxSelectNum(selectionLimit);
        }
        model.forResult(resultListener);
    }

    /**
     * Replaces the gallery's own camera with SimpleCameraX, passing on the selector's mode, and
     * starts it with the calling fragment and request code.
     */
    private class PickerCallback implements OnCameraInterceptListener {

        @Override
        public void openCamera(Fragment fragment, int selectionMode, int requestCode){
            SimpleCameraX cameraBuilder = SimpleCameraX.of();
            cameraBuilder.isAutoRotation(true);
            cameraBuilder.setCameraMode(selectionMode);
            cameraBuilder.setVideoFrameRate(25);
            cameraBuilder.setVideoBitRate(3145728);
            cameraBuilder.isDisplayRecordChangeTime(true);
            cameraBuilder.isManualFocusCameraPreview(true);
            cameraBuilder.isZoomCameraPreview(false);
            cameraBuilder.setOutputPathDir("");
            cameraBuilder.setCameraAroundState(true);
            cameraBuilder.setPermissionDeniedListener(new PermissionCallback());
            cameraBuilder.setPermissionDescriptionListener(new ExplainCallback());
            // Images inside the camera screen are loaded with Glide from the given URL.
            cameraBuilder.setImageEngine(new CameraImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    Glide.with(context).load(url).into(imageView);

                }
            });
            cameraBuilder.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    private static class PermissionCallback implements OnSimpleXPermissionDeniedListener {
        @Override
        public void onDenied(Context context, String permission, int requestCode) {
            RemindDialog dialog;
            // RECORD_AUDIO gets the microphone message; any other permission gets the camera
            // message.
            if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)){
                dialog = RemindDialog.buildDialog(context,"缺少麦克风权限\n可能会导致录视频无法采集声音");
            }else{
                dialog = RemindDialog.buildDialog(context,"缺少相机权限\n可能会导致不能使用摄像头功能");
            }
            dialog.setButtonText("去设置");
            dialog.setButtonTextColor(0xFF7D7DFF);
            dialog.setContentTextColor(0xFF333333);
            dialog.setOnDialogClickListener(new RemindDialog.OnDialogClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the context handed to onDenied to be an Activity; the
                    // request code goes to the settings intent, and the dialog closes once it is
                    // launched.
                    SimpleXPermissionUtil.goIntentSetting((Activity) context, requestCode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Adapts the camera's single-permission callbacks to the shared banner, wrapping the
     * permission in a one-element array and always using the multi-choice wording and layout.
     */
    private static class ExplainCallback implements OnSimpleXPermissionDescriptionListener {
        @Override
        public void onPermissionDescription(Context context, ViewGroup parentView, String permission){
            showExplain(true, parentView, new String[]{permission});
        }

        @Override
        public void onDismiss(ViewGroup parentView){
            hideExplain(parentView);
        }
    }
}
