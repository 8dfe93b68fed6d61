package cc.zuv.android.wspace.hardware.speex.handler;

/**
 * Called from the recording or playing thread, not the main thread.
 */
public interface SpeexCallback {

	/** The recording reached its maximum length and the file is complete. */
	void recordTimerLimit();

	/** The playback ended, or was stopped. */
	void playOverStop();
}
