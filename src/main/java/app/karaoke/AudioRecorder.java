/*
 * Captures microphone audio on its own handler thread and hands each filled buffer to the
 * registered listeners. A listener becomes active only after setFormat has given it a format
 * entry. Adding an active listener posts a start message, and the handler then reads in a loop
 * that re-posts itself. The loop ends when the last listener is removed and a stop message
 * arrives. The audio source is created by prepareRecorder, and while it is still null the handler
 * does no reading.
 */
package app.karaoke;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.audiofactory.AudioSourceFactory;
import app.audio.AudioSource;
import app.recording.RecordingController;
import app.recording.RecordingListener;

public class AudioRecorder implements RecordingController {
	private AudioSource recorder=null;
	private RecordingHandler handler;
	private Set<RecordingListener> activeListeners;
	private int sampleRate;
	private int bufferSize=8192;
	private int channelConfig;
	private int audioFormat;
	/**
	 * Holds each listener's format under the keys sampleRate, channelNum and audioFormat;
	 * addListener only checks that a listener has an entry.
	 */
	private Map<RecordingListener,Map<String,Integer>> listenerFormats=new HashMap<>();

	public AudioRecorder(int sampleRate,int channelNum,int audioFormat) {
		activeListeners=new CopyOnWriteArraySet<>();
		this.sampleRate = sampleRate;
		// Any channel count other than 2 records in mono.
		channelConfig= AudioFormat.CHANNEL_IN_MONO;
		if(channelNum==2){
			channelConfig=AudioFormat.CHANNEL_IN_STEREO;
		}
		this.audioFormat=audioFormat;
		int minSize=AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
		Log.d("Recorder","minBufferSize:"+minSize);
		// Replaces the 8192 default. It must be set before the handler is created, because the
		// handler sizes its buffer from this field when it is built.
		bufferSize=minSize;
		HandlerThread handlerThread = new HandlerThread("Recorder");
		handlerThread.start();
		Looper looper=handlerThread.getLooper();
		handler = new RecordingHandler(looper);
	}

	private class RecordingHandler extends Handler {
		/**
		 * One buffer is reused for every read; each listener receives its own clone, so the next
		 * read cannot overwrite data a listener still holds.
		 */
		private final byte[] buffer = new byte[bufferSize];
		public RecordingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					// Queues the first read cycle before starting the source; after that, message
					// 1 re-posts itself at the end of each pass.
					this.sendEmptyMessage(1);
					if (recorder != null) {
						recorder.start();
					}
					break;
				case 1:
					if (recorder != null) {
						// bytes counts what is still unfilled, and each read writes at offset
						// length minus bytes. With a 4096-byte buffer, a 1000-byte read leaves
						// 3096 to fill, starting at offset 1000.
						int bytes=buffer.length;
						while (bytes > 0 && !activeListeners.isEmpty()) {
							// 仅在评分开启时读取音频数据
							if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreEnabled().getValue())) {
								int ret = recorder.read(buffer, buffer.length-bytes, bytes);
								bytes -= ret;
								if (ret == 0) {
									// A read that returns 0 waits 10 ms before trying again.
									SystemClock.sleep(10);
								}
							}
						}
						//分发音频数据
						for (RecordingListener listener : activeListeners) {
							listener.onAudioData(buffer.clone());
						}
					}
					this.sendEmptyMessage(1);
					break;
				case 2:
					if (recorder != null) {
						recorder.stop();
					}
					// Drops the queued read cycle so the loop stops after the source is stopped.
					this.removeMessages(1);
					break;
			}
		}
	}

	private  void postStart(){
		handler.sendEmptyMessage(0);
	}

	@Override
	public void setFormat(RecordingListener listener, int sampleRate, int channelNum, int format){
		Map<String,Integer> formatMap=new HashMap<>();
		formatMap.put("sampleRate",sampleRate);
		formatMap.put("channelNum",channelNum);
		formatMap.put("audioFormat",format);
		listenerFormats.put(listener,formatMap);
	}

	@Override
	public void removeListener(RecordingListener listener) {
		activeListeners.remove(listener);
		if (activeListeners.isEmpty()) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void addListener(RecordingListener listener) {
		if(listenerFormats.containsKey(listener)){
			// A listener with no prior setFormat call is ignored.
			activeListeners.add(listener);
		}
		// Posts a start whenever at least one listener is active, including when the listener
		// passed in was already active.
		if(activeListeners.size()>0){
			postStart();
		};
	}

	public void prepareRecorder(){
		if (recorder==null){
			recorder = AudioSourceFactory.getInstance().createSource();
			Log.d("createRecorder",recorder+"");
		}
	}
}
