/*
 * Runs a full-screen CameraX screen that takes one photo into a file path supplied by the caller
 * and returns RESULT_OK or RESULT_CANCELED. onCreate reads the intent extras, wires the buttons
 * and a hidden review overlay, and starts the camera provider once checkPermissions finds every
 * required permission granted; otherwise onRequestPermissionsResult starts it or sends the user to
 * app settings. startCamera builds preview, photo and video use cases from one shared aspect-ratio
 * selector, binds them to the activity lifecycle and installs pinch-zoom and tap-to-focus.
 * capturePhoto writes the JPEG, and PhotoCaptureCallback decodes and rotates it into the overlay,
 * whose confirm and retake buttons finish or return to the live preview. onPause unbinds and
 * onResume rebinds, but both wait until the provider has been obtained.
 */
package com.imagepicker.customCamera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.imagepicker.R

import databinding.ActivityCameraBinding

import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

class CameraActivity : AppCompatActivity() {
    /**
     * Inflated on first access; the same instance is used by setContentView, startCamera and the
     * capture callback, so every use sees the same views.
     */
    private val binding by lazy { ActivityCameraBinding.inflate(layoutInflater) }
    /**
     * Assigned in onCreate; the provider listener and capture callbacks run on the main thread
     * only after onCreate returns, so they never see it unassigned.
     */
    private lateinit var overlayView: View
    private lateinit var capturedImageView: ImageView

    private lateinit var videoCapture: VideoCapture<Recorder>
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var camera: Camera
    private lateinit var cameraSelector: CameraSelector
    private var orientationEventListener: OrientationEventListener? = null

    private var imageUri: Uri? = null
    private var capturing = false
    /**
     * 0 selects the back lens and any other value the front lens (see onCreate), but rotateBitmap
     * mirrors only when the value is exactly 1.
     */
    private var isFrontCamera = 0
    private var overlayUri: String? = null

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private val permissionRequestCode = 14
    /**
     * Built once at construction; from API 33 the storage permissions are left out and only camera
     * and microphone are requested.
     */
    private val requiredPermissions = arrayListOf<String>().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addAll(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        } else {
            addAll(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    private var captureEnabled = true
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    /**
     * Shared by the preview, the photo resolution selector and the recorder, so all three aim at
     * the same frame shape.
     */
    private var aspectRatio: Int = AspectRatio.RATIO_16_9

    private val mainHandler = Handler(Looper.getMainLooper())
    private val noOpRunnable = Runnable {}

    /**
     * getInstance completes asynchronously; the listener runs on the main thread, stores the
     * provider and binds the camera. Until it runs, cameraProvider is uninitialised, which is why
     * onPause, onResume and onDestroy check isInitialized.
     */
    private fun startCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            startCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Each call creates new use cases and a new orientation listener and replaces the previous
     * ones, so it can be called again on every resume.
     */
    private fun startCamera() {
        // CameraX Preview use case
        var rotation = Surface.ROTATION_0

        // display is null while the view is not attached; the rotation then stays ROTATION_0.
        binding.previewView.display?.let {
            rotation = it.rotation
        } ?: run {
            Log.e("CameraX", "Preview view is not attached to the window.")
        }

        // With FALLBACK_RULE_AUTO, CameraX picks the closest supported ratio when 16:9 is not
        // available.
        val resolutionSelector = ResolutionSelector.Builder().setAspectRatioStrategy(
            AspectRatioStrategy(aspectRatio, AspectRatioStrategy.FALLBACK_RULE_AUTO)
        ).build()

        val preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(rotation)
            .build()

        preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        // CameraX VideoCapture use case
        val recorder =
            Recorder.Builder().setQualitySelector(QualitySelector.from(Quality.HIGHEST, FallbackStrategy.higherQualityOrLowerThan(Quality.SD)))
                .setAspectRatio(aspectRatio).build()

        // The recorder asks for the highest quality; if that cannot be met, the fallback chooses
        // the nearest quality above SD, or the nearest below it when none higher exists.
        videoCapture = VideoCapture.withOutput(recorder)
        videoCapture.targetRotation = rotation

        // CameraX ImageCapture use case
        imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                      .setResolutionSelector(resolutionSelector)
                      .setTargetRotation(rotation).build()

        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        // Maps the device angle to a display rotation, for example 100 degrees gives ROTATION_270
        // and 200 gives ROTATION_180. An unknown orientation (-1) and angles 315 to 44 give
        // ROTATION_0.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val rotation = when (orientation) {
                    in 45..134  -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else        -> Surface.ROTATION_0
                }
                // Only the capture outputs follow the device; the preview keeps the rotation it
                // was built with.
                imageCapture?.targetRotation = rotation
                videoCapture.targetRotation = rotation
            }
        }
        orientationEventListener?.enable()

        try {
            // Must unbind the use-cases before rebinding them.
            cameraProvider.unbindAll()
            // If this combination of use cases cannot be bound, a toast tells the user. camera
            // then stays unassigned and no zoom or focus gesture is installed.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, videoCapture)

            // Setup zoom gesture after camera is initialized
            setupZoomGesture()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "您的设备似乎有问题，请返回后再进入", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Takes the activity as a constructor argument; because capturePhoto runs it on the main
         * executor, its callbacks can update views directly.
         */
        private class PhotoCaptureCallback(
            private val imageFile: File,
            private val activity: CameraActivity
        ) : ImageCapture.OnImageSavedCallback {

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                Log.d("CameraActivity", "Photo Capture Succeeded: ${imageFile.absolutePath}")
                // Decodes the full-resolution JPEG that CameraX has just written to imageFile.
                val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)

                with(activity) {
                    // EXIF is read back from the same file, so the shown bitmap matches the saved
                    // orientation; the capture and cancel buttons are hidden so that only the
                    // overlay's confirm and retake buttons remain.
                    capturedImageView.setImageBitmap(applyExifRotation(bitmap, Uri.fromFile(imageFile)))
                    overlayView.visible()
                    binding.cancelButton.gone()
                    binding.captureButton.gone()
                    if (activity.capturing) {
                        saveImageToGallery(imageFile)
                    }
                }
            }

            /**
             * Failure is only logged; the overlay stays hidden and the capture button stays
             * visible, so the user can press it again.
             */
            override fun onError(exception: ImageCaptureException) {
                Log.e("CameraActivity", "${exception.message}")
            }
        }
    }

    /**
     * Shared by the cancel button and back navigation; the caller receives RESULT_CANCELED with an
     * empty intent.
     */
    private fun finishWithoutResult() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Requests only the missing permissions and returns false, leaving the camera start to
     * onRequestPermissionsResult.
     */
    private fun checkPermissions(): Boolean {
        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        return if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), permissionRequestCode)
            false
        } else {
            true
        }
    }

    /**
     * Opens this app's system details screen and finishes, so after returning the user lands back
     * in the calling screen.
     */
    private fun openAppSettings() {
        Log.d("CameraActivity", "Go to Setting and Enable All Permission")
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:${packageName}")
        }
        startActivity(intent)
        finish()
    }

    /**
     * Rotation is applied first, then the mirror about the centre; for example a 4000x3000 bitmap
     * rotated 90 degrees comes back as 3000x4000, filtered.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply {
            postRotate(degrees)
            if (isFrontCamera == 1) {
                postScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
            }
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * The stream is closed by use as soon as the EXIF header is parsed. Orientation tags 90, 180,
     * and 270 or TRANSVERSE map to those rotations; any other tag, including normal, returns the
     * input bitmap unchanged.
     */
    private fun applyExifRotation(bitmap: Bitmap, uri: Uri): Bitmap {
        val inputStream: InputStream = contentResolver.openInputStream(uri)!!
        val exif = inputStream.use { ExifInterface(it) }
        return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> rotateBitmap(bitmap, 270f)
            else    -> bitmap
        }
    }

    /**
     * Inserts a MediaStore row and then copies the file's bytes into it; a null row URI or output
     * stream is only logged.
     */
    private fun saveImageToGallery(file: File) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Images")
            }
        }
        val uri: Uri? = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        )
        uri?.let {
            val outputStream = contentResolver.openOutputStream(it)
            outputStream?.use { output ->
                file.inputStream().use { input ->
                    input.copyTo(output)
                    Log.d("CameraActivity", "Saved to gallery")
                }
            } ?: Log.e("CameraActivity", "Failed to save to gallery")
        } ?: Log.e("CameraActivity", "Failed to save to gallery")
    }

    /**
     * Gives a 150 ms press feedback to the capture button.
     */
    private fun animateScale(view: View, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupZoomGesture() {
        // New zoom is current ratio times the gesture's scale factor, for example 2.0 with a 1.1
        // spread gives 2.2; an unknown zoom state counts as 1.0.
        val scaleGestureDetector =
            ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // camera is always assigned here, because setupZoomGesture runs only after
                    // bindToLifecycle has returned.
                    val currentZoomRatio = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
                    val scale = detector.scaleFactor
                    val newZoomRatio = currentZoomRatio * scale

                    camera.cameraControl.setZoomRatio(newZoomRatio)
                    return true
                }
            })

        // Handle touch events for both tap to focus and pinch to zoom
        binding.previewView.setOnTouchListener { view, event ->
            scaleGestureDetector.onTouchEvent(event)

            // Every first finger down, including the start of a pinch, triggers a focus. A tap at
            // (300, 500) draws the square from (250, 450) to (350, 550), and focus mode resumes
            // after 2 seconds.
            if (event.action == MotionEvent.ACTION_DOWN) {
                val factory = binding.previewView.meteringPointFactory
                val point = factory.createPoint(event.x, event.y)

                val focusAction = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(2, TimeUnit.SECONDS)
                    .build()

                // Draw the focus area around the tapped point
                val focusRectF = RectF(
                    event.x - 50,
                    event.y - 50,
                    event.x + 50,
                    event.y + 50
                )
                binding.focusView.setFocusCircle(focusRectF)
                camera.cameraControl.startFocusAndMetering(focusAction)

                // Reports the tap as a click for accessibility services.
                view.performClick()
            }
            // Consuming every event keeps the preview's default touch handling from running
            // alongside the gestures.
            true
        }
    }

    /**
     * Member extensions, so they are available inside this activity and in the with(activity)
     * block of the capture callback.
     */
    fun View.gone() {
        visibility = View.GONE
    }

    fun View.visible() {
        visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed overload is used; earlier versions use the deprecated untyped one.
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("URI", Uri::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra("URI")
        }

        overlayUri = intent.getStringExtra("OverlayURI")
        isFrontCamera = intent.getIntExtra("FrontCamera", 0)
        lensFacing = if (isFrontCamera == 0) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT

        // Draws the layout behind a transparent status bar for a full-screen preview.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        setContentView(binding.root)

        // When permissions are missing this only issues the request; the camera then starts from
        // onRequestPermissionsResult.
        if (checkPermissions()) startCameraProvider()

        /** 촬영버튼 */
        binding.captureButton.setOnClickListener {
            if (captureEnabled) {
                capturePhoto()
            }
        }
        // Returning true for down, up and cancel takes over the button's own click detection; up
        // and cancel both restore the scale and call performClick, which runs the click listener
        // above.
        binding.captureButton.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateScale(view, 0.9f)
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    animateScale(view, 1.0f)
                    view.performClick() // 클릭 이벤트 호출
                    true
                }

                else -> false
            }
        }

        /** 취소버튼 */
        binding.cancelButton.setOnClickListener {
            Log.d("CameraActivity", "cancle click!!!")
            finishWithoutResult()
        }

        // Inflated without a parent, added to the preview's parent and raised above its siblings;
        // it stays gone until a photo is saved.
        overlayView = layoutInflater.inflate(R.layout.capture_preview_overlay, null)
        capturedImageView = overlayView.findViewById(R.id.capturedImageView)

        overlayView.gone()
        (binding.previewView.parent as ViewGroup).addView(overlayView)
        overlayView.bringToFront()

        // The SVG overlay is shown only for a non-empty https value ending in .svg; an http value,
        // a PNG or a missing extra all hide it.
        overlayUri?.let { uri ->
            if (uri.isNotEmpty()) {
                if (uri.startsWith("https://")) {
                    if (uri.endsWith(".svg")) {
                        binding.svgOverlay.visible()
                        binding.svgOverlay.loadFromUrl(uri)
                    } else {
                        binding.svgOverlay.gone()
                    }
                } else {
                    binding.svgOverlay.gone()
                }
            } else {
                binding.svgOverlay.gone()
            }
        } ?: run {
            binding.svgOverlay.gone()
        }

        // Back navigation returns the same canceled result as the cancel button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithoutResult()
            }
        })

        setupOverlayButtons()
    }

    /**
     * Not cancelable, so the only way out is the positive button; the button colour is set after
     * show because getButton has nothing to return before then.
     */
    private fun showPermissionDialog(context: Context, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context).setMessage("缺少必要权限，请到应用设置开启!")
            .setCancelable(false)
            .setPositiveButton(
                "确定",
                listener
            ).create().apply {
                show()
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#023c69"))
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // An empty result (an interrupted request) does nothing; any single denial shows the
            // settings dialog.
            if (grantResults.isNotEmpty()) {
                val allGranted = grantResults.none { it == PackageManager.PERMISSION_DENIED }
                if (allGranted) {
                    startCameraProvider()
                } else {
                    showPermissionDialog(this) { _, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) openAppSettings()
                    }
                }
            }
        }
    }

    /**
     * Releases the camera while the activity is not in the foreground and stops orientation
     * updates.
     */
    override fun onPause() {
        super.onPause()
        if (this::cameraProvider.isInitialized) cameraProvider.unbindAll()
        orientationEventListener?.disable()
    }

    /**
     * Rebinds what onPause released; on the first resume the provider is not yet set, so its
     * listener binds the camera instead.
     */
    override fun onResume() {
        super.onResume()
        if (this::cameraProvider.isInitialized) startCamera()
        orientationEventListener?.enable()
    }

    override fun onDestroy() {
        if (this::cameraProvider.isInitialized) cameraProvider.unbindAll()
        super.onDestroy()
    }

    /**
     * The target file comes from the path component of the URI extra; a missing extra or path only
     * logs.
     */
    private fun capturePhoto() {
        val file = imageUri?.path?.let { File(it) }
        if (file != null) {
            val dir = file.parentFile
            val fileName = file.name
            // mkdir creates only the last directory level of the path.
            if (dir != null && !dir.exists()) dir.mkdir()
            val photoFile = File(dir, fileName)

            // Marks front-lens output as horizontally reversed so the saved image is mirrored like
            // the preview.
            val metadata = ImageCapture.Metadata().apply {
                isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
            }

            val options = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
            // imageCapture is null only before the first startCamera; the toast then replaces the
            // capture.
            imageCapture?.takePicture(
                options, ContextCompat.getMainExecutor(this), PhotoCaptureCallback(photoFile, this)
            ) ?: Toast.makeText(this, "您的设备似乎有问题，请返回后再进入", Toast.LENGTH_SHORT)
                .show()
        } else {
            Log.e("CameraActivity", "Invalid fileUri")
        }
    }

    /**
     * Confirm returns RESULT_OK with an empty intent, since the photo is already at the caller's
     * path. Retake only hides the overlay, and the next capture writes to the same file.
     */
    private fun setupOverlayButtons() {
        with(overlayView) {
            findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                setResult(RESULT_OK, Intent())
                finish()
            }

            // Retake button
            findViewById<Button>(R.id.btn_retake).setOnClickListener {
                overlayView.gone()
                binding.cancelButton.visible()
                binding.captureButton.visible()
            }
        }
    }

}
