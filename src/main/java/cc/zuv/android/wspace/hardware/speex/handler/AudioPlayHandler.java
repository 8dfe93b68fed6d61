/*
 * run() reads the whole file into memory, and play() decodes it packet by packet into an
 * AudioTrack. Between pages, between segments and while the track drains, play() checks the
 * volatile playing flag, so another thread can stop it. Failures are logged and do not stop run()
 * from clearing the flag and calling playOverStop().
 */
package cc.zuv.android.wspace.hardware.speex.handler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xiph.speex.SpeexDecoder;

/**
 * Plays an Ogg Speex file, as AudioRecordHandler writes it, while the playing flag is set, then
 * clears the flag and calls playOverStop().
 */
public class AudioPlayHandler implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(AudioPlayHandler.class);

	private final String path;
	private final SpeexCallback callback;

	/**
	 * Starts false: setPlaying(true) must come before run(), or nothing plays and only the
	 * callback fires.
	 */
	private volatile boolean playing = false;

	public AudioPlayHandler(String path, SpeexCallback callback) {
		this.path = path;
		this.callback = callback;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void run() {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			byte[] ogg = new byte[(int) file.length()];
			file.readFully(ogg);
			file.close();
			play(ogg);
		} catch (IOException | RuntimeException e) {
			logger.error("语音播放失败:" + path, e);
		}
		playing = false;
		callback.playOverStop();
	}

	/**
	 * Walks the Ogg pages and joins their segments into packets: the first is the Speex header, the
	 * second the comment, each later one holds frames-per-packet frames of sound.
	 */
	private void play(byte[] ogg) throws IOException {
		SpeexDecoder decoder = null;
		AudioTrack track = null;
		int framesPerPacket = 1;
		byte[] pcm = null;
		long written = 0;
		int packets = 0;
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		try {
			int page = 0;
			// Each page header is 27 bytes, with the segment count at byte 26 and the lacing table
			// after it.
			while (playing && page + 27 <= ogg.length) {
				if (ogg[page] != 'O' || ogg[page + 1] != 'g' || ogg[page + 2] != 'g' || ogg[page + 3] != 'S') {
					throw new StreamCorruptedException("not an Ogg page at " + page);
				}
				int segments = ogg[page + 26] & 0xff;
				int body = page + 27 + segments;
				for (int i = 0; i < segments && playing; i++) {
					int lacing = ogg[page + 27 + i] & 0xff;
					packet.write(ogg, body, lacing);
					body += lacing;
					// A lacing value of 255 means the packet goes on in the next segment, even
					// across pages; e.g. 255, 255, 10 form one 520-byte packet.
					if (lacing == 255) {
						continue;
					}
					byte[] data = packet.toByteArray();
					packet.reset();
					// The header packet holds little-endian ints: rate at 36, mode at 40, channels
					// at 48 and frames per packet at 64.
					if (packets++ == 0) {
						int rate = readInt(data, 36);
						int mode = readInt(data, 40);
						int channels = readInt(data, 48);
						framesPerPacket = Math.max(1, readInt(data, 64));
						decoder = new SpeexDecoder();
						decoder.init(mode, rate, channels, true);
						// Room for 640 16-bit samples per channel per frame; e.g. mono with one
						// frame per packet gives 2*640*1*1 = 1280 bytes.
						pcm = new byte[2 * 640 * channels * framesPerPacket];
						int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
						int minBuffer = AudioTrack.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, pcm.length), AudioTrack.MODE_STREAM);
						track.play();
					} else if (packets > 2) {
						decoder.processData(data, 0, data.length);
						for (int f = 1; f < framesPerPacket; f++) {
							decoder.processData(false);
						}
						int size = decoder.getProcessedData(pcm, 0);
						track.write(pcm, 0, size);
						// Counted in sample frames (bytes / 2 / channels), the unit of
						// getPlaybackHeadPosition used in the drain loop.
						written += size / 2 / decoder.getChannels();
					}
				}
				page = body;
			}
			// Lets the sound already handed to the track play out, unless stopped meanwhile.
			while (playing && track != null && track.getPlaybackHeadPosition() < written) {
				SystemClock.sleep(20);
			}
		} finally {
			if (track != null) {
				track.stop();
				track.release();
			}
		}
	}

	/**
	 * Example: bytes 40 1F 00 00 give 8000.
	 */
	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}
}
