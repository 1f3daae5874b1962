/*
 * Measures a storage card's write speed and then its read speed on a background thread, reporting
 * progress to SDOptimizeActivity. Write mode fills ten 10 MiB files under sdSpeedTest in the card
 * root and records 100 speed samples. When it ends, showResult starts a read-mode task on the same
 * card, which reads those files back. The read task shows the read speed, saves both speeds in
 * presets by card type and deletes the test folder, which cancellation also deletes. Progress
 * values are pairs of a sample number from 1 to 100 and the current speed.
 */
package com.cyterex.clean.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.SDCard;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class SDSpeedTestTask extends AsyncTask{

	private SDOptimizeActivity activity;
	private SDCard card;
	private String mode;
	
	/**
	 * The constructor changes activity views, so it must run on the UI thread; it sets the status
	 * text by mode, the speed text to "0" and the progress to 0.
	 */
	public SDSpeedTestTask(SDOptimizeActivity activity, String mode, SDCard card){
		this.activity = activity;
		this.card = card;
		this.mode = mode;
		
		this.activity.statusText.setText((this.mode.equals("write")?(activity.getResources().getString(R.string.u1)):(activity.getResources().getString(R.string.tw))));
		this.activity.infoText.setText(String.format(activity.getString(R.string.a1c), "0"));
		this.activity.progressBar.setProgress(0);
	}

	/**
	 * mininterval[0] is the pause in ms after each sample, so a run takes at least 100 times that;
	 * showResult passes 50, which is at least 5 s plus I/O.
	 */
	protected String runSpeedTest(Integer... mininterval) {
		if(mode.equals("write")){
			//write test
			int[] speedList = new int[10*10];
			long begin = 0;
			int speed = 0;
			String path = null;
			
			RandomAccessFile randomAccessFile = null;
			for (int i = 0; i < 10; i++)
			{
			  if (isCancelled())
			    break;
			  try {
			    // begin is reset for each file, so every speed is measured from the start of the
			    // current file.
			    begin = System.currentTimeMillis();
			    File dir = new File(card.rootPath + "/sdSpeedTest");
			    path = card.rootPath + "/sdSpeedTest/writeText_" + i;
			    File file = new File(path);
			    dir.mkdir();

			    // An existing file is deleted and created again, so each run writes its file
			    // fresh.
			    if ((file != null) && (file.exists()))
			      file.delete();

			    file.createNewFile();
			    // The previous file's handle is closed before the next one opens, and the last
			    // handle is closed after the loop.
			    if (randomAccessFile != null)
			      randomAccessFile.close();
			    randomAccessFile = new RandomAccessFile(file, "rw");
			    byte[] buff = new byte[1024*1024];
			    int j = 1;
			    while ((j <= 10) && (!isCancelled()))
			    {
			      randomAccessFile.write(buff);
			      int speedID = i * 10 + j;
			      // The speed is the MiB written to this file so far divided by elapsed seconds.
			      // For example, j=4 after 2000 ms gives floor(4/2.0) = 2. A time under the
			      // clock's 1 ms counts as 1 ms, so a sample stays finite and the sum cannot overflow.
			      speed = (int)Math.floor((float)((j * 1.0D) / (Math.max(1, System.currentTimeMillis() - begin) / 1000.0D)));
			      speedList[(speedID - 1)] = speed;
			      publishProgress(new Integer[]{speedID, speed});
			      Thread.sleep(mininterval[0].intValue());
			      j++;
			    }
			  }
			  catch (Exception e) {
					// Any I/O failure or interruption ends the whole run; unfilled slots stay 0
					// and still count toward the sum.
					break;
			  }
			}

			// sum all samples except the lowest and the highest
			Arrays.sort(speedList);
			int traversal= 0;
			int sum = 0;
			for ( traversal = 0; traversal < 10 * 10; traversal++)
			{
			  if ((traversal != 0) && (traversal != 99))
			    sum += speedList[traversal];
			}
			
			card.writeSpeedTotal = sum;
			// sum / 98 is integer division, so the average is truncated: a sum of 1975 gives 20.
			card.writeSpeed = String.valueOf((int) Math.floor(sum / 98));
			
			if (randomAccessFile != null)
			    try {
			      randomAccessFile.close();
			    }
			    catch (Exception e)
			    {
			    }
		}
		else{
			//read test
			int[] speedList = new int[10*10];
			long begin = 0;
			int speed = 0;
			
			RandomAccessFile randomAccessFile = null;
			File file;
			for (int i = 0; i < 10; i++)
			{
				if (isCancelled())
					break;
				try
				{
					begin = System.currentTimeMillis();
					// Read mode expects the files from the write run; a missing file is skipped,
					// and its ten slots stay 0.
					file = new File(card.rootPath + "/sdSpeedTest/writeText_" + i);
					if (file == null || !file.exists())
					{
						continue;
					}
				    
					if (randomAccessFile != null)
						randomAccessFile.close();
					randomAccessFile = new RandomAccessFile(file, "r");
					byte[] buff = new byte[1024*1024];
					int j = 1;
					
					while (j <= 10 && !isCancelled())
					{
						// Each pass reads up to 1 MiB, and the sample counts j blocks as j MiB
						// whatever the read returned.
						if (randomAccessFile.read(buff) == -1)
						{
							// do nothing
						}

						int speedID = i * 10 + j;
						// This is the same speed formula as write mode, with elapsed time clamped
						// to at least 1 ms.
						speed = (int)Math.floor((float)((j * 1.0D) / (Math.max(1, System.currentTimeMillis() - begin) / 1000.0D)));
						speedList[(speedID - 1)] = speed;
						publishProgress(new Integer[]{speedID, speed});
						Thread.sleep(mininterval[0].intValue());
						j++;
					}
				}
				catch (Exception e)
				{
					break;
				}
			}

			// sum all samples except the lowest and the highest
			Arrays.sort(speedList);
			int traversal= 0;
			int sum = 0;
			for ( traversal = 0; traversal < 10 * 10; traversal++)
			{
			  if ((traversal != 0) && (traversal != 99))
			    sum += speedList[traversal];
			}
			
			card.readSpeedTotal = sum;
			card.readSpeed = String.valueOf((int) Math.floor(sum / 98));
			
			if (randomAccessFile != null)
				try
				{
					randomAccessFile.close();
				} catch (Exception e)
				{
				}
		}
		// The returned string goes to onPostExecute and then showResult, which does not read it.
		return "excute finished.";
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showResult(String result) {
		if(mode.equals("write")){
			try{
				// The new task replaces activity.speedTest, so a cancel through that field reaches
				// the read run.
				activity.speedTest = new SDSpeedTestTask(activity, "read", card);
				// On API 11 and above, the read run goes to the shared thread pool instead of the
				// default serial executor.
				if (Build.VERSION.SDK_INT >= 11)
					activity.speedTest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{50});
				else
					activity.speedTest.execute(new Integer[]{50});
			} catch (Exception e){
				// If starting the read run throws, the test files are deleted and no result is
				// shown.
				activity.deleteFolder(card.rootPath +  "/sdSpeedTest");
			}
		} else {
			try{
				String speed = card.readSpeed;
				activity.showSizeResult(speed);
				// Card type "external" selects the external preset keys, and any other type is
				// saved under the internal keys.
				if(card.type.equals("external")){
					activity.presets.putString("sd_read_speed_external", card.readSpeed);
					activity.presets.putString("sd_write_speed_external", card.writeSpeed);
				} else {
					activity.presets.putString("sd_read_speed_internal", card.readSpeed);
					activity.presets.putString("sd_write_speed_internal", card.writeSpeed);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			// The folder is deleted after the read run even when saving the presets threw.
			activity.deleteFolder(card.rootPath + "/sdSpeedTest");
		}
		super.onPostExecute(result);
	}


	public void updateProgress(Integer... progress) {
		String result = mode.equals("write")?(activity.getResources().getString(R.string.u1)):(activity.getResources().getString(R.string.tw));
		
		// progress[0] is the sample number, so the bar moves one step per sample.
		activity.progressBar.setProgress(progress[0]);
		activity.statusText.setText(result);
		activity.infoText.setText(String.format(activity.getString(R.string.a1c), progress[1]));
		super.onProgressUpdate(progress);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// The params array is cast to Integer[], so execute must be given an Integer array, as
		// showResult does.
		return runSpeedTest((Integer[])params);
	}
	
	@Override
	public void onCancelled() {
		// A cancelled AsyncTask gets no onPostExecute, so cancelling only deletes the test folder
		// and saves no speeds.
		activity.deleteFolder(card.rootPath +  "/sdSpeedTest");
		super.onCancelled();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPostExecute(Object result) {
		showResult((String)result);
	}
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public void onProgressUpdate(Object[] values) {
		// Values come from publishProgress as Integer arrays, which makes this cast hold.
		updateProgress((Integer[])values);
	}
	
}
