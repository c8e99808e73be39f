package shared

import android.content.Intent

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.miveza.SubActivity

/**
 * Opens a screen with the data JS routed to it as its initial props.
 */
object RouteManager {
  fun navigate(target: RouteTarget, data: ReadableMap) {
    val context = NativeRouter.module?.reactContext ?: return
    val screen = when (target) {
      RouteTarget.SUB -> SubActivity::class.java
    }
    val intent = Intent(context, screen)
    intent.putExtra(SubActivity.PROPS, Arguments.toBundle(data))
    // The module context is not an Activity, so a new task is required to start the screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }
}
