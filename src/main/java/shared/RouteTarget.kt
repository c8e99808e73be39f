package shared

/**
 * The screens RouteManager can open.
 */
enum class RouteTarget {
  /** The sub-application's screen (SubActivity). */
  SUB
}
