/*
 * Typed handle on the camera screen's views. inflate builds the layout without a parent, looks up
 * each view by id and keeps it in a final field. getRoot() returns the view to attach as content,
 * and the buttons, preview, focus ring and overlay are reached through the fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.imagepicker.R;
import com.imagepicker.customCamera.FocusCircleView;
import com.imagepicker.customCamera.OverlayView;

/**
 * View binding of R.layout.activity_camera, written as the view binding generator would.
 */
public final class ActivityCameraBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button captureButton;

  @NonNull
  public final FocusCircleView focusView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final OverlayView svgOverlay;

  private ActivityCameraBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull Button captureButton, @NonNull FocusCircleView focusView,
      @NonNull PreviewView previewView, @NonNull OverlayView svgOverlay) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.captureButton = captureButton;
    this.focusView = focusView;
    this.previewView = previewView;
    this.svgOverlay = svgOverlay;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with a null parent and attachToRoot false, so the root gets its
    // layout params only once it is attached.
    View root = inflater.inflate(R.layout.activity_camera, null, false);
    // The layout must have a ConstraintLayout root and every one of these ids: the cast fails on
    // any other root, and a missing id leaves its field null.
    return new ActivityCameraBinding((ConstraintLayout) root, root.findViewById(R.id.cancelButton),
        root.findViewById(R.id.captureButton), root.findViewById(R.id.focusView),
        root.findViewById(R.id.previewView), root.findViewById(R.id.svgOverlay));
  }
}
