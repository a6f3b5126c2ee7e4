package ca.galdanex.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import ca.galdanex.sync.SyncUtils;

import java.io.IOException;

/**
 * Records voice clips as AMR files in the conversation's folder and plays them back.
 */
class AudioRecorder {
	final Context context;
	private MediaRecorder recorder;
	private MediaPlayer player;

	AudioRecorder(Context context) {
		this.context = context;
	}

	/**
	 * Records from the microphone to the conversation folder's fileName.amr; throws if the
	 * microphone or the file can't be used.
	 */
	void startRecording(String fileName, String contactName, String ownerName) throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(SyncUtils.getFolderFilePath(contactName, ownerName, fileName) + "." + "amr");
		recorder.prepare();
		recorder.start();
	}

	void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before any audio was captured; the clip is refused as too short
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Plays the file, stopping any clip still playing.
	 */
	void playRecording(String fileName) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(fileName);
			player.prepare();
			player.start();
		} catch (IOException e) {
			player.release();
			player = null;
		}
	}
}
