package cc.zuv.android.wspace.widget.imageindicator;

import android.os.Handler;
import android.os.Looper;

/**
 * Turns the pages of an ImageIndicatorView on a timer: the first turn after the first interval,
 * then one every interval, until the pages have gone round the set number of times.
 */
public class AutoPlayManager {

	private final ImageIndicatorView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean enable;
	private int times = 1;
	private long firstTime = 3000;
	private long interval = 3000;
	private int rounds;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int total = view.getTotalCount();
			if (!enable || total < 2) {
				return;
			}
			int next = (view.getCurrentIndex() + 1) % total;
			view.setCurrentIndex(next);
			if (next == 0 && ++rounds >= times) {
				return;
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		this.view = view;
	}

	public void setBroadcastEnable(boolean enable) {
		this.enable = enable;
	}

	/** Number of full rounds through the pages before playing stops. */
	public void setBroadCastTimes(int times) {
		this.times = times;
	}

	public void setBroadcastTimeIntevel(long firstTime, long interval) {
		this.firstTime = firstTime;
		this.interval = interval;
	}

	public void loop() {
		handler.removeCallbacks(turn);
		rounds = 0;
		if (enable) {
			handler.postDelayed(turn, firstTime);
		}
	}
}
