/*
 * Background service that records microphone audio to a fresh .amr file under winho/sound each
 * time it is started. state is 1 when idle and 2 once recording has started, and stopRecording
 * uses it to decide whether stop may be called. onStart first ends any previous recording and then
 * begins a new one, and onDestroy ends the current one.
 */
package cn.melleza.media;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import cn.melleza.R;

import java.io.File;
import java.io.IOException;

public class Recorder extends Service{
	private MediaRecorder recorder;//录音器对象
	private File outputFile;//输出文件
	private File soundDir;
	/**
	 * 2 means the recorder has started; stop is only called in that state because
	 * MediaRecorder.stop throws when nothing is recording.
	 */
	private int state = 1;
	private int defaultState = 1;
	private String soundDirPath = Environment.getExternalStorageDirectory() + "/winho/sound/";
	private void prepareRecorder() throws IOException{
		soundDir = new File(soundDirPath);
		if(!soundDir.exists()){
			soundDir.mkdirs();
		}
		// createTempFile adds a unique middle part to the name, so each recording gets its own
		// file in the sound folder.
		outputFile = File.createTempFile("winHo_recorder_", ".amr", soundDir);
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then output format, then encoder and output file set in this
		// order before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setOutputFile(outputFile.getAbsolutePath());
	}
	public boolean startRecording(){
		try {
			prepareRecorder();
			recorder.prepare();
			recorder.start();
			state = 2;
			return true;
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	public void stopRecording(){
		if(state == 2){
			recorder.stop();
			recorder.release();
		} else if (recorder != null) {
			// A recorder whose prepare or start failed is released too.
			recorder.release();
		}
		state = defaultState;
		// Clearing the reference means a later stop without a new start releases nothing twice.
		recorder = null;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate() {
		super.onCreate();
		Toast.makeText(this, getString(R.string.recorder_service_start_label),Toast.LENGTH_LONG).show();
	}
	public void onDestroy(){
		super.onDestroy();
		Toast.makeText(this, getString(R.string.recorder_service_stop_label),Toast.LENGTH_SHORT).show();
		stopRecording();
	}
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		// A recording already running is stopped and released before the next one starts.
		stopRecording();
		startRecording();
	}
}
