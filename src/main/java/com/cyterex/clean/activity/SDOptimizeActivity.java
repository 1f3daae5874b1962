/*
 * Shows a storage speed benchmark screen and, when the root switch preference is on, lets the user
 * write a read-ahead value into the read_ahead_kb files under /sys/devices/virtual/bdi. initViews
 * binds the views and posts message 5, so loadSettings runs on a worker thread. There it collects
 * target files, reads the live value, re-applies a saved value and picks the storage, then posts 0
 * or 4 back to the handler. The handler runs on the main thread: it starts the speed task, shows
 * errors or results, and launches applyPreset on worker threads for messages 6 and 8. loadSettings
 * fills the shared fields commands, readAheadValue, sizeBefore, sizeAfter and sdCard before those
 * later steps read them.
 */
package com.cyterex.clean.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.SDCard;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.CircleProgressBar;
import com.cyterex.util.CommandResult;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.Preferences;
import com.cyterex.util.ShellUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDOptimizeActivity extends BaseActivity {
	/**
	 * Holds the first size string passed to showSizeResult and is null until then; once it is set,
	 * initViews no longer switches back to the idle view on the second pass.
	 */
	private String sizeLabel;
	
	private AQuery viewHelper;

	private View idleView;

	private View busyView;

	private ApplicationEx app;
	
	Preferences presets;
	
	CircleProgressBar progressBar;
	
	TextView infoText;

	TextView statusText;
	
	private boolean rootEnabled;

	private Button benchButton;

	/**
	 * Shell command whose output becomes readAheadValue; loadSettings rewrites it to the 1:0 path
	 * when this one yields nothing, and the change stays for every later read in this instance.
	 */
	private String readAheadCommand = "cat /sys/devices/virtual/bdi/179:0/read_ahead_kb";
	
	/**
	 * Raw output of the read command, or empty when nothing was read; while it is empty the apply
	 * and restore buttons show the error view and showSizeResult hides the options view.
	 */
	private String readAheadValue;
	
	// Redirect targets appended to "echo \"<value>" to write each read_ahead_kb file
	private List<String> commands;
	
	/**
	 * Copied from the storage helper's totalSize and usedSize; startSpeedTest compares their
	 * difference against a minimum before running.
	 */
	private long sizeBefore, sizeAfter;
	
	/**
	 * Chosen by findSdCard; null makes loadSettings post the error message instead of starting the
	 * speed test.
	 */
	private SDCard sdCard;
	
	private IconLoader storageHelper;

	private View doneView;

	SDSpeedTestTask speedTest;

	private View optionsView;
	
	private boolean hasExternalStorage;
		
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and worker threads post here to change views.
	 */
	private Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
        	
            // Messages that arrive after finish() are dropped, so nothing touches a closing
            // screen.
            if(!isFinishing()) {
	
				switch (msg.what) {
				case 0:
					startSpeedTest();
					break;
				case 4:
					showError();
					break;
				// Shell and file work for messages 5, 6 and 8 goes to fresh threads so the main
				// thread is not blocked; each worker reports back with another message.
				case 5:
					new Thread(new Runnable() {
			            public void run() {
			            	loadSettings();
			            }
			        }).start();
					break;
				case 6:
					
					new Thread(new Runnable() {
			            public void run() {
			            	applyPreset("set_optimize");
			            }
			        }).start();
					
					break;
				case 7:
					
					showResult(false);
					
					break;
				case 8:
					
					new Thread(new Runnable() {
			            public void run() {
			            	applyPreset("set_default");
			            }
			        }).start();
					
					break;
					
				// Sent by applyPreset when hasRoot is false; nothing was written.
				case 9:
					
					showResult(true);
					
					break;

				default:
					break;
				}
            }
        }
    };

	private String sdType;
    
	/**
	 * Deletes a file, or a directory's children and then the directory itself, because File.delete
	 * fails on a non-empty directory. Subdirectories go through deleteFolder, which renames each
	 * one before recursing back here; a missing entry is skipped, and a null listing skips
	 * straight to the final delete.
	 */
	private void deleteRecursively(final File entry) {
         
        if (entry.exists()) {
             
           if (entry.isDirectory()) {
        	   
               final File[] files = entry.listFiles();
               
               if (files != null) {
            	   
	               for (final File child : files){
	            	   
	            	   if(child.isDirectory()){
	            		   
	            		   deleteFolder(child.getPath());
	            	   }else{
	            		   child.delete();
	            	   }
	               }
               }
           }
           
           entry.delete();
        }
	 }

	/**
	 * Shows the busy and options views with a toast that differs by isOk; it runs only when
	 * applyPreset did not move on to the result screen.
	 */
	private void showResult(boolean isOk) {

		this.idleView.setVisibility(View.GONE);
		this.doneView.setVisibility(View.GONE);
		this.busyView.setVisibility(View.VISIBLE);
		optionsView.setVisibility(View.VISIBLE);

		if(isOk)
			Toast.makeText(getBaseContext(), getString(R.string.q5), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getBaseContext(), getString(R.string.tx), Toast.LENGTH_SHORT).show();

			
	}

	/**
	 * Hides every view except doneView and puts the error text in it; reached from loadSettings
	 * failures and from apply or restore clicks that have no read value.
	 */
	private void showError() {

		this.idleView.setVisibility(View.GONE);
		this.doneView.setVisibility(View.VISIBLE);
		this.busyView.setVisibility(View.GONE);
		optionsView.setVisibility(View.GONE);
		
		((TextView)this.doneView.findViewById(R.id.vx)).setText(R.string.bm);
		
	}

	/**
	 * Runs on a worker thread. It turns every bdi entry starting with 179 into a redirect suffix,
	 * reads the live value, re-applies a saved value, then picks the storage and posts 0 or 4; any
	 * exception posts 4.
	 */
	private void loadSettings() {

		final Message msg = Message.obtain();
        
        try {
        	
        	CommandResult result;
        	
			result = ShellUtils.execCommandsChecked(
				   new String[]{"ls /sys/devices/virtual/bdi/"}, false, true
			);
			
			if(!TextUtils.isEmpty(result.output)){
				
				// Each output line is one entry. For the entry 179:0 the stored suffix is
				// "\">/sys/devices/virtual/bdi/179:0/read_ahead_kb", and the write steps put echo,
				// a quote and the value in front of it to form the full command.
				String[] split = result.output.split("\\n");
				
				if(split != null){
					
					for (String line : split) {
						
						if(!TextUtils.isEmpty(line) && line.startsWith("179")){
							commands.add("\">/sys/devices/virtual/bdi/"+line.trim()+"/read_ahead_kb");
						}
					}
				}
				
			}
			
			// When no entry matches, one fixed target is still added, so every write step has at
			// least one command.
			if(commands.size() == 0){
				
				commands.add("\">/sys/devices/virtual/bdi/179:0/read_ahead_kb");
			}

			// Refreshes the helper so the sizes copied next are current.
			storageHelper.refresh();

			sizeBefore = storageHelper.totalSize;
			sizeAfter  = storageHelper.usedSize;
			
			// The current key holds the last value written without shell error, and the default
			// key the first value read; both live in the onetap_sdcard_presets store.
			String currentValue = presets.getString("sd_cache_value_current", null);
			
			String defaulValue = presets.getString("sd_cache_value_default", null);
			
			result = ShellUtils.execCommand(readAheadCommand, false);
			
			// An exit code of -1 counts as a failed read and skips this block.
			if (result.exitCode != -1) {
				
				if(!TextUtils.isEmpty(result.output)){
					readAheadValue = result.output;
					
					// Re-applies the saved value only when it differs from the recorded default
					// and from the live value. For example, default 128, saved 3072 and live 128
					// writes 3072 again.
					if(!TextUtils.isEmpty(defaulValue) && !TextUtils.isEmpty(currentValue)){
						
						if(!defaulValue.equals(currentValue)){
						
    						if(!currentValue.equals(readAheadValue)){
    							
    							applyValue(currentValue);
    						}
						}
					}
					
    				// The default is recorded only once, from the first non-empty read, so later
    				// writes never replace it.
    				if(presets.getString("sd_cache_value_default", null) == null){
    					presets.putString("sd_cache_value_default", readAheadValue);
    				}
				}
			}
			
			// When the first path gave nothing, the same read, re-apply and record steps run
			// against the 1:0 path.
			if(TextUtils.isEmpty(readAheadValue)){
				
            	readAheadCommand = "cat /sys/devices/virtual/bdi/1:0/read_ahead_kb";
            	
            	result = ShellUtils.execCommand(readAheadCommand, false);
				
				if (result.exitCode != -1) {
					
					if(!TextUtils.isEmpty(result.output)){
						readAheadValue = result.output;
						
						if(!TextUtils.isEmpty(defaulValue) && !TextUtils.isEmpty(currentValue)){
							
							if(!defaulValue.equals(currentValue)){
							
        						if(!currentValue.equals(readAheadValue)){
        							
        							applyValue(currentValue);
        						}
							}
						}
						
	    				if(presets.getString("sd_cache_value_default", null) == null){
	    					presets.putString("sd_cache_value_default", readAheadValue);
	    				}
					}
				}
            }

			sdCard = findSdCard();
			
			if(sdCard != null)
				msg.what = 0;
			else
				msg.what = 4;
        } catch (Exception e1) {
        	
        	msg.what = 4;
		}
        
		handler.sendMessage(msg);
	}

	/**
	 * Runs on a worker thread for messages 6 and 8. Without root it posts 9 and writes nothing.
	 * With root, a failed write posts 7, and a successful one opens CleanResultActivity with the
	 * matching tool type and closes this screen.
	 */
	private void applyPreset(String preset) {

		if(!this.storageHelper.hasRoot()){
			
			Message msg = Message.obtain();
			msg.what = 9;
			handler.sendMessage(msg);
			
			return;
		}

		boolean isOk = false;
		
		if(preset.equals("set_optimize")){
			
			isOk = optimize();
		}else{
			
			isOk = restoreDefault();
		}
		
		if(!isOk){

			Message msg = Message.obtain();
			msg.what = 7;
			handler.sendMessage(msg);
		}else{
			
			final Intent intent = new Intent(this, CleanResultActivity.class);
			
			if(preset.equals("set_optimize"))
				intent.putExtra("result_mode", ToolType.SDOptimize.toString());
			else 
				intent.putExtra("result_mode", ToolType.SDRestore.toString());
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}
	}
	
	/**
	 * Binds views, reads the root switch and theme, wires the click handlers and starts the load.
	 * onCreate calls it, and showSizeResult calls it again after changing sdType, so each call
	 * builds a fresh commands list and storage helper.
	 */
	private void initViews() {

		try {
			MemoryUtil.init();
		} catch (Exception e) {
			
		}
		
		app = (ApplicationEx) getApplication();
		
		final SharedPreferences p = ApplicationEx.getPrefs(this);
		
		this.viewHelper = new AQuery(this);

		this.viewHelper.id(R.id.p3).clicked(this,"onSDbench");
		
		((AQuery)this.viewHelper
				.id(R.id.p3))
				.text(getString(R.string.e3).toUpperCase(Locale.ENGLISH));
		
		// A new list on each call keeps targets from an earlier pass from being written twice.
		commands = new ArrayList<String>();
		
		storageHelper = new IconLoader(this);
		
		presets = new Preferences(getBaseContext(), "onetap_sdcard_presets");
		
		readAheadValue = "";
		idleView = findViewById(R.id.dm);
		busyView = findViewById(R.id.f9);
		doneView = findViewById(R.id.dn);
		optionsView = findViewById(R.id.fl);
				
		progressBar = (CircleProgressBar) findViewById(R.id.oz);
		
		TextView sdcardType = (TextView)findViewById(R.id.cn);
        
		String language = MemoryUtil.getLanguage(this);
		// For Chinese the type and label are joined with no space; other languages get a space
		// between them.
		if("zh".equalsIgnoreCase(language) 
				|| "中文".equalsIgnoreCase(language)){
				sdcardType.setText(sdType+getResources().getString(R.string.ee));
		}else{
			sdcardType.setText(sdType+" "+getResources().getString(R.string.ee));
		}
		
		this.viewHelper
		.id(R.id.d0)
        .image(DrawableLoader.load(this, R.xml.o)
        .tint(Color.WHITE))
        .clicked(this,"onSDbench");
		
		infoText = (TextView) findViewById(R.id.p0);
		statusText = (TextView) findViewById(R.id.p2);
		// With the root switch on, the apply and restore buttons are wired and themed; with it
		// off, benchButton only leads back to the benchmark.
		rootEnabled = ApplicationEx.getPrefs(this).getBoolean("root_switcher", false);
		
		benchButton = (Button) findViewById(R.id.fo);
		
		if(rootEnabled){
			
			final ButtonFlat apply = (ButtonFlat) findViewById(R.id.fn);
			apply.setRippleSpeed(100);

			final ButtonFlat restore = (ButtonFlat) findViewById(R.id.fm);
			restore.setRippleSpeed(100);
			
			int c;
			// The theme is stored as a string: 0 to 3 each pick a color and any other number gets
			// the fallback, while a non-numeric value makes parseInt throw.
			c = Integer.parseInt(p.getString(
					"theme",
					"0"
            ));
			
			if(c == 0){
				
				((AQuery)this.viewHelper.id(R.id.fn)).background(R.color.cl);
			}else if(c == 1){
				
				((AQuery)this.viewHelper.id(R.id.fn)).background(R.color.cm);
			}else if(c == 2){
				
				((AQuery)this.viewHelper.id(R.id.fn)).background(R.color.cn);
			}else if(c == 3){
				
				((AQuery)this.viewHelper.id(R.id.fn)).background(R.color.co);
			}else{
				
				((AQuery)this.viewHelper.id(R.id.fn)).background(R.color.cp);
			}
			
			apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// With no read value there is nothing to write against, so the error view is
					// shown instead.
					if(TextUtils.isEmpty(readAheadValue)){
						
						handler.sendEmptyMessage(4);
						return;
					}
					
					// The idle view stays up while the worker thread writes.
					showIdle();
					handler.sendEmptyMessage(6);
				}
			});
			
			restore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					if(TextUtils.isEmpty(readAheadValue)){
						
						handler.sendEmptyMessage(4);
						return;
					}
					
					showIdle();
					handler.sendEmptyMessage(8);
				}
			});

		}else{

			((AQuery)this.viewHelper.id(R.id.fo)).clicked(this,"onSDbench");
		}
		
		// Only the first pass resets to the idle view; the second pass from showSizeResult keeps
		// the screen as it is.
		if(sizeLabel == null){
			
			showIdle();
		}
		
		// Message 5 starts loadSettings on its own thread. This thread only posts message 5.
		new Thread(new Runnable() {
            public void run() {
            	handler.sendEmptyMessage(5);
            }
        }).start();
		
	}

	/**
	 * Writes value into every target by prefixing each suffix with echo and a quote plus the
	 * value. The value is stored as current only when the shell error output is empty, and an
	 * empty value does nothing.
	 */
	private void applyValue(String value) {

		if(!TextUtils.isEmpty(value)){
			
			List<String> commandList = new ArrayList<String>();
			for (String string : commands) {
				
				commandList.add("echo \""+value+string);
			}
			
			CommandResult result = ShellUtils.execCommandList(
				   commandList, true
			);
			
			if(TextUtils.isEmpty(result.error)){
				
				presets.putString("sd_cache_value_current", value);
			}
		}
	}

	private void showIdle() {

		this.idleView.setVisibility(View.VISIBLE);
		this.doneView.setVisibility(View.GONE);
		this.busyView.setVisibility(View.GONE);
		this.optionsView.setVisibility(View.GONE);
	}

	/**
	 * Picks the storage path for sdType. With two or more paths, the R.string.i_ type keeps only
	 * paths that contain the primary external storage path and the R.string.jw type keeps only
	 * those that don't; a single path is taken as is. Each kept path overwrites result, so the
	 * last one wins, and null comes back when none is kept.
	 */
	private SDCard findSdCard() {

		SDCard result = null;
		
		List<String> storageList = storageHelper.getStoragePaths();

		String externalStorageCanonicalPath = Environment.getExternalStorageDirectory().getPath();
		
		if(storageList != null){

        	for (String storage : storageList) {
        		
        		if(storageList.size() > 1){
        			if(sdType.equals(getString(R.string.i_)) && storage.indexOf(externalStorageCanonicalPath) == -1){
        				continue;
        			}else if(sdType.equals(getString(R.string.jw)) && storage.indexOf(externalStorageCanonicalPath) != -1){
        				continue;
        			}
        		}
            	
        		result = new SDCard();
        		result.rootPath = storage;

        		// Any type other than the R.string.i_ one, jw included, loads internal and is
        		// marked internal.
        		if(sdType.equals(getString(R.string.i_))){
        			
        			storageHelper.loadExternal();
        			
        			result.type = "external";
        		}else{
        			
        			storageHelper.loadInternal();
        			
        			result.type = "internal";
        		}
            }
		}
		
		return result;
	}
	
	/**
	 * Writes the recorded default into every target. Returns false when no default is stored, the
	 * shell reports an error or an exception occurs, and true after saving the default as current.
	 */
	private boolean restoreDefault() {

		boolean result = false;
		
		try {
			
			String currentValue = presets.getString("sd_cache_value_default", null);
			
			if(TextUtils.isEmpty(currentValue)){
				
				result = false;
			}else{
				
				List<String> commandList = new ArrayList<String>();
				for (String string : commands) {
					
					commandList.add("echo \""+currentValue+string);
				}
				
				CommandResult ret = ShellUtils.execCommandList(
					   commandList, true
				);
				
				if(TextUtils.isEmpty(ret.error)){
	
					presets.putString("sd_cache_value_current", currentValue);
					result = true;
				}else{
					
					result = false;
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Writes the fixed value 3072 into every target and saves it as current; returns true only
	 * when the shell error output is empty.
	 */
	private boolean optimize() {

		boolean result = false;
		
		try {
			
			String currentValue = "3072";
			
			List<String> commandList = new ArrayList<String>();
			for (String string : commands) {
				
				commandList.add("echo \""+currentValue+string);
			}
			
			CommandResult ret = ShellUtils.execCommandList(
				   commandList, true
			);
			
			if(TextUtils.isEmpty(ret.error)){
				
				presets.putString("sd_cache_value_current", currentValue);
				result = true;
			}else{
				
				result = false;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Shows the busy view and starts the write speed task with argument 50. On Honeycomb and newer
	 * it runs on the thread pool executor, so it does not wait behind other AsyncTasks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void startSpeedTest() {
		this.idleView.setVisibility(View.GONE);
		this.doneView.setVisibility(View.GONE);
		this.busyView.setVisibility(View.VISIBLE);
		
		try {
			
			// The task starts only when sizeBefore minus sizeAfter exceeds 100 * 1024 * 1024 =
			// 104,857,600; otherwise a toast is shown.
			if(sizeBefore - sizeAfter != 0 && sizeBefore - sizeAfter > 100 * 1024 * 1024){

				this.speedTest = new SDSpeedTestTask(this, "write", sdCard);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					speedTest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{50});
				else
					speedTest.execute(new Integer[]{50});
	
			}else{

				Toast.makeText(getBaseContext(), getString(R.string.tz), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {

			// If starting the task throws, the sdSpeedTest folder under the chosen root is
			// removed.
			deleteFolder(sdCard.rootPath+"/sdSpeedTest");
		}
	}
	
	/**
	 * Renames the path by appending System.currentTimeMillis(), so /a/sdSpeedTest becomes
	 * /a/sdSpeedTest followed by the millisecond count. It then deletes the renamed tree, which
	 * frees the original name at once. If the rename fails, the new name does not exist and
	 * deleteRecursively does nothing.
	 */
	void deleteFolder(String path){
		
   		final File delF = new File(path);

		if(delF.exists()){
			
			File from = new File(delF.getAbsolutePath());
			File to = new File(from.getAbsolutePath() + System.currentTimeMillis());
			
			from.renameTo(to);
			
			deleteRecursively(to);
		}
	}

	/**
	 * With external storage and the R.string.jw type, the first call only saves result in
	 * sizeLabel, switches sdType to the R.string.i_ type and reruns initViews. The next call shows
	 * sizeLabel under the R.string.ua label and result under R.string.u9. Without external
	 * storage, only result is shown.
	 */
	public void showSizeResult(String result) {
		
		if(this.hasExternalStorage && sdType.equals(getString(R.string.jw))){
			
			sizeLabel = result;
			sdType = getString(R.string.i_);
			initViews();
			
		}else{
			
			if(this.hasExternalStorage){
	
				float textSize = getResources().getDimension(R.dimen.f5);
				
				((AQuery)this.viewHelper
						.id(R.id.p0)
						.text(getString(R.string.ua)+": "+String.format(getString(R.string.a1c), sizeLabel)))
						.textSize(textSize);
				
				((AQuery)this.viewHelper
						.id(R.id.p1)
						.visibility(View.VISIBLE)
						.text(getString(R.string.u9)+": "+String.format(getString(R.string.a1c), result)))
						.textSize(textSize);
			}else{
				
				infoText.setText(String.format(getString(R.string.a1c), result));
			}
			
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			statusText.setText(R.string.u0);
			
			this.viewHelper.id(R.id.p3).visibility(View.GONE);
			
            // The options view takes the bench button's place only when root is on and a value was
            // read.
            if(this.rootEnabled){
            	
            	if(!TextUtils.isEmpty(readAheadValue)){
            		((AQuery)this.viewHelper.id(R.id.fl)).visibility(View.VISIBLE);
                	benchButton.setVisibility(View.GONE);
            	}else{
            		((AQuery)this.viewHelper.id(R.id.fl)).visibility(View.GONE);
                	benchButton.setVisibility(View.VISIBLE);
            	}

            	
            }else{
            	
            	((AQuery)this.viewHelper.id(R.id.fl)).visibility(View.GONE);
            	benchButton.setVisibility(View.VISIBLE);
            }
		}
	}
	
	/**
	 * Cancels a running speed task before going back to SDBenchActivity with the current sdType.
	 */
	@Override
	public void onBackPressed() {

		if(speedTest != null && !speedTest.isCancelled())
			speedTest.cancel(true);
		
		final Intent intent = new Intent(this, SDBenchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sdType", sdType);
	    startActivity(intent);
	    finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.ba);
        
        // sdType drives storage selection and labels; when it is empty the activity is finished.
        sdType = getIntent().getStringExtra("sdType");
        hasExternalStorage = getIntent().getBooleanExtra("has_external_storage", false);
        
        if(TextUtils.isEmpty(sdType)){
        	
        	finish();
        }
        
		initViews();
	}

	@Override
	protected void onDestroy() {
		
		// cancel(true) may interrupt the running task so it does not outlive the screen.
		if(speedTest != null && !speedTest.isCancelled())
			speedTest.cancel(true);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}
	
	/**
	 * Click target bound by name through AQuery.clicked; like the back key it cancels the task,
	 * and it also passes has_external_storage on.
	 */
	public void onSDbench(View view) {
		
		if(speedTest != null && !speedTest.isCancelled())
			speedTest.cancel(true);
		
		final Intent intent = new Intent(this, SDBenchActivity.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sdType", sdType);
		intent.putExtra("has_external_storage", hasExternalStorage);
		
	    startActivity(intent);
	    finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
