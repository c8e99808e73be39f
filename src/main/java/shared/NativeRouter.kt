package shared

import com.miveza.ExternalEventModule

/**
 * Carries an event from a sub-application's screen to the main app's module, which sends it to JS.
 */
object NativeRouter {
  /** The main app's module; RouteManager starts screens from its context. */
  internal var module: ExternalEventModule? = null
    private set
  private var event: String? = null
  private var message: String? = null

  fun attach(module: ExternalEventModule) {
    this.module = module
  }

  fun setRoute(event: String, message: String) {
    this.event = event
    this.message = message
  }

  /** Hands the route set last to the attached module, once. */
  fun commit() {
    val event = event ?: return
    val message = message ?: return
    this.event = null
    this.message = null
    module?.handleMessage(event, message)
  }
}
