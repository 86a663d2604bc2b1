package info.lanvidex.flashlight;

/**
* Enum used to identify the tracker that needs to be used for tracking.
*/
public enum AnalyticsTarget {
	/**
	 * Only APP exists, so TrackerManager treats every other value as an error.
	 */
	APP,
}
