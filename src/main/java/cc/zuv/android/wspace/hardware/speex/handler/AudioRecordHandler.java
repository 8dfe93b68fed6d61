package cc.zuv.android.wspace.hardware.speex.handler;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Records 8 kHz mono 16-bit sound from the microphone while the recording flag is set and writes
 * it to path as Ogg Speex (narrowband, one frame per packet). When maxSeconds have been recorded,
 * it completes the file and calls recordTimerLimit() with the flag still set. Clearing the flag from
 * another thread returns once the file is complete.
 */
public class AudioRecordHandler implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(AudioRecordHandler.class);

	private static final int SAMPLE_RATE = 8000;
	private static final int MODE_NARROWBAND = 0;
	private static final int QUALITY = 8;

	private final String path;
	private final int maxSeconds;
	private final SpeexCallback callback;

	private volatile boolean recording = false;
	private volatile Thread worker;

	public AudioRecordHandler(String path, int maxSeconds, SpeexCallback callback) {
		this.path = path;
		this.maxSeconds = maxSeconds;
		this.callback = callback;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
		Thread running = worker;
		if (!recording && running != null && running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	@Override
	public void run() {
		worker = Thread.currentThread();
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE_NARROWBAND, QUALITY, SAMPLE_RATE, 1);
		int frameSize = encoder.getFrameSize();
		long maxFrames = (long) maxSeconds * SAMPLE_RATE / frameSize;

		OggSpeexWriter writer = new OggSpeexWriter(MODE_NARROWBAND, SAMPLE_RATE, 1, 1, false);
		try {
			writer.open(path);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
		} catch (IOException e) {
			logger.error("录音文件创建失败:" + path, e);
			return;
		}

		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameSize * 2 * 10));

		short[] pcm = new short[frameSize];
		byte[] packet = new byte[frameSize * 2];
		boolean limit = false;
		try {
			audio.startRecording();
			long frames = 0;
			while (recording) {
				int n = 0;
				while (n < frameSize && recording) {
					int read = audio.read(pcm, n, frameSize - n);
					if (read < 0) {
						logger.error("录音失败:" + read);
						recording = false;
						break;
					}
					n += read;
				}
				if (n == 0) {
					break;
				}
				// A frame cut short by the stop is padded with silence.
				Arrays.fill(pcm, n, frameSize, (short) 0);
				encoder.processData(pcm, 0, frameSize);
				writer.writePacket(packet, 0, encoder.getProcessedData(packet, 0));
				if (++frames >= maxFrames) {
					limit = true;
					break;
				}
			}
		} catch (IOException e) {
			logger.error("录音文件写入失败:" + path, e);
		} finally {
			if (audio.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audio.stop();
			}
			audio.release();
			try {
				writer.close();
			} catch (IOException e) {
				logger.error("录音文件关闭失败:" + path, e);
			}
		}
		if (limit) {
			callback.recordTimerLimit();
		}
	}
}
