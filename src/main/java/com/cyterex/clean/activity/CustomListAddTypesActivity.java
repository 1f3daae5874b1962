/*
 * Edits the cleaning rule for one folder. The folder comes from a "customPath" extra for a new
 * rule, or from a "customPathDetail" JSON extra for an existing rule, whose flags fill in the
 * form. onCreate posts message 1 to run loadArguments, which posts message 2 to run bindViews.
 * bindViews wires two groups of mutually exclusive check views, the extension field and the add
 * and cancel buttons. On confirmation the checked options become a ScanOption, saved through
 * CustomFolderStore by saveFile for a new path or saveRule for an existing one. onReturn goes back
 * to CustomListViewActivity when the "fromList" extra is present, otherwise to
 * CustomListAddActivity.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.CustomFolderStore;
import com.cyterex.clean.model.bean.ScanOption;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.dialog.ConfirmTextDialog;
import com.cyterex.clean.view.dialog.NameListener;
import com.cyterex.util.DrawableLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomListAddTypesActivity extends BaseActivity {

	private AQuery ui;

	/**
	 * Set only when the "customPathDetail" extra parses. When non-null, it chooses saveRule over
	 * saveFile and fills in the form in bindViews.
	 */
	private org.json.JSONObject customDetail;
	private String customPath;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// A message that arrives after finish is ignored, so views are not touched on a
			// closing screen.
			if (!CustomListAddTypesActivity.this.isFinishing()) {
				switch (msg.what) {
				case 1:
					loadArguments();
					break;
				case 2:
					bindViews();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Returns an empty list unless g1 is checked. For example, "*.jpg; png ;.;tar.gz;" splits on
	 * ";" (trailing empty parts are dropped) and gives jpg, png and gz, because "." is discarded
	 * and only the text after the last dot is kept.
	 */
	private ArrayList<String> collectTypes() {
		final ArrayList<String> fileTypes = new ArrayList<String>();
		if (((CheckedTextView) findViewById(R.id.g1)).isChecked()) {
			try {
				final EditText exclExtlist = (EditText) findViewById(R.id.g2);
				final String fileTypeList;
				if (TextUtils.isEmpty(exclExtlist.getText())) {
					fileTypeList = "";
				} else {
					fileTypeList = exclExtlist.getText().toString().trim();
				}
				if (!TextUtils.isEmpty(fileTypeList)) {
					final String[] temp = fileTypeList.split(";");
					if (temp != null) {
						for (String ext : temp) {
							if (ext == null) {
								continue;
							}
							if (!TextUtils.isEmpty(ext.trim())) {
								ext = ext.trim();
								// Tokens made only of dots or a lone "*" carry no extension and
								// are skipped.
								if (!ext.equals(";") && !ext.equals(".") && !ext.equals("..") && !ext.equals("*")) {
									if (ext.lastIndexOf(".") != -1) {
										ext = ext.substring(ext.lastIndexOf(".") + 1);
									}
									fileTypes.add(ext);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// failed to read values
			}
		}
		return fileTypes;
	}

	/**
	 * Uses customPath as the name and the JSON "desc" as the description, and passes the original
	 * JSON so CustomFolderStore can update that entry. It returns either way; only the toast
	 * differs.
	 */
	private void saveRule(final org.json.JSONObject json) {
		final ScanOption option = new ScanOption();
		option.description = json.optString("desc");
		option.name = customPath;
		option.required = true;
		
		// g0 and g1 are exclusive. If neither is checked, visible, advanced and choices are not
		// set here.
		if (((CheckedTextView) findViewById(R.id.g0)).isChecked()) {
			option.visible = true;
			option.advanced = false;
		} else if (((CheckedTextView) findViewById(R.id.g1)).isChecked()) {
			option.choices = collectTypes();
			option.advanced = true;
			option.visible = false;
		}
		
		// Exactly one of recommended, locked and dismissed is set true, matching whichever of g4,
		// g5 or g6 is checked.
		if (((CheckedTextView) findViewById(R.id.g4)).isChecked()) {
			option.recommended = true;
			option.locked = false;
			option.dismissed = false;
		} else if (((CheckedTextView) findViewById(R.id.g5)).isChecked()) {
			option.recommended = false;
			option.locked = true;
			option.dismissed = false;
		} else if (((CheckedTextView) findViewById(R.id.g6)).isChecked()) {
			option.recommended = false;
			option.locked = false;
			option.dismissed = true;
		}

		if (CustomFolderStore.updateFolder(CustomListAddTypesActivity.this, json, option)) {
			// Toast saved
			Toast.makeText(getBaseContext(),getString(R.string.ty), Toast.LENGTH_SHORT).show();
			onReturn(null);
		}
		else{
			// Toast Not saved 
			Toast.makeText(getBaseContext(),getString(R.string.tx), Toast.LENGTH_SHORT).show();
			onReturn(null);
		}    
	}

	/**
	 * When both extras are present, "customPath" wins and customDetail stays null. A JSON parse
	 * failure leaves customPath empty, and bindViews then shows its empty state.
	 */
	private void loadArguments() {
		try {
			customPath = "";
			if (getIntent().hasExtra("customPath")) {
				customPath = getIntent().getStringExtra("customPath");
			}
			else if (getIntent().hasExtra("customPathDetail")) {
				customDetail =
						new org.json.JSONObject(getIntent().getStringExtra("customPathDetail"));
				customPath = customDetail.optString("path");
			}
		} catch (Exception e) {
			// pass
		}

		// Sent even after a failure, so bindViews always runs.
		final Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * An empty customPath shows the dn view with the gx text instead of the form.
	 */
	private void bindViews() {
		if (TextUtils.isEmpty(customPath)) {
			findViewById(R.id.dm).setVisibility(View.GONE);
			findViewById(R.id.fw).setVisibility(View.GONE);
			findViewById(R.id.fl).setVisibility(View.GONE);
			findViewById(R.id.dn).setVisibility(View.VISIBLE);
			ui.id(R.id.vx).text(R.string.gx);
		} else {
			findViewById(R.id.dm).setVisibility(View.GONE);
			findViewById(R.id.fw).setVisibility(View.VISIBLE);
			findViewById(R.id.fl).setVisibility(View.VISIBLE);
			findViewById(R.id.dn).setVisibility(View.GONE);

			// Path
			ui.id(R.id.fy).text(customPath);

			final ButtonFlat buttonFlatNotAgree = (ButtonFlat) findViewById(R.id.fn);
			buttonFlatNotAgree.setRippleSpeed(100);

			final ButtonFlat buttonFlatCancel = (ButtonFlat) findViewById(R.id.fm);
			buttonFlatCancel.setRippleSpeed(100);

			// The theme preference is parsed as an int; 0 to 3 pick their own color, and any other
			// number picks cp.
			final int colorIndex = Integer.parseInt(ApplicationEx.getPrefs(
					this).getString("theme", "0"));
			if (colorIndex == 0) {
				ui.id(R.id.fn).textColor(getResources().getColor(R.color.cl));
			} else if (colorIndex == 1) {
				ui.id(R.id.fn).textColor(getResources().getColor(R.color.cm));
			} else if (colorIndex == 2) {
				ui.id(R.id.fn).textColor(getResources().getColor(R.color.cn));
			} else if (colorIndex == 3) {
				ui.id(R.id.fn).textColor(getResources().getColor(R.color.co));
			} else {
				ui.id(R.id.fn).textColor(getResources().getColor(R.color.cp));
			}

			// Add button
			buttonFlatNotAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check if invalid input
					if (((CheckedTextView) findViewById(R.id.g1)).isChecked()) {
						// With g1 checked, an empty or whitespace-only extension field shows the
						// h0 toast and stops before the dialog opens.
						final EditText exclExtlist = (EditText) findViewById(R.id.g2);
						if (TextUtils.isEmpty(exclExtlist.getText())) {
							Toast.makeText(getBaseContext(),getString(R.string.h0),Toast.LENGTH_SHORT).show();
							return;
						}
						if (!TextUtils.isEmpty(exclExtlist.getText())&& TextUtils.isEmpty(exclExtlist.getText().toString().trim())) {
							Toast.makeText(getBaseContext(),getString(R.string.h0),Toast.LENGTH_SHORT).show();
							return;
						}
					}

					if (!TextUtils.isEmpty(customPath)) {
						// The dialog's callback ignores the entered text and only decides which
						// save path runs.
						final ConfirmTextDialog dlg = new ConfirmTextDialog(
								CustomListAddTypesActivity.this, customPath);
						dlg.setPlural(true);
						dlg.setListener(new NameListener() {
							@Override
							public void onNameEntered(final String name) {
                 // No parsed detail means a new folder, saved by path; otherwise the existing JSON
                 // entry is updated.
                 if(customDetail == null){
                  saveFile();
                 }else{
                   saveRule(customDetail);
                 }
							}
						});
						// The dialog is shown only while the activity is still running; a failure
						// to show it is only logged.
						if (!isFinishing()) {
							try {
								dlg.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			// Cancel
			buttonFlatCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturn(null);
				}
			});

			// Option one
			final CheckedTextView all = (CheckedTextView) findViewById(R.id.g0);
			final CheckedTextView specific = (CheckedTextView) findViewById(R.id.g1);

			// The extension field starts disabled and is enabled only by clicking the specific
			// option.
			findViewById(R.id.g2).setEnabled(false);

			// Each handler acts only when its view is not already checked, so one of the pair
			// stays checked. The hd and he check marks move with the state.
			all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!all.isChecked()) {
						all.setChecked(true);
						all.setCheckMarkDrawable(R.drawable.hd);
						specific.setChecked(false);
						specific.setCheckMarkDrawable(R.drawable.he);
						findViewById(R.id.g2).setEnabled(false);
					}
				}
			});

			specific.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!specific.isChecked()) {
						specific.setChecked(true);
						specific.setCheckMarkDrawable(R.drawable.hd);
						all.setChecked(false);
						all.setCheckMarkDrawable(R.drawable.he);
						findViewById(R.id.g2).setEnabled(true);
					}
				}
			});

			// Option two
			final CheckedTextView filesonly = (CheckedTextView) findViewById(R.id.g4);
			final CheckedTextView filesandsubs = (CheckedTextView) findViewById(R.id.g5);
			final CheckedTextView foldersonly = (CheckedTextView) findViewById(R.id.g6);

			// The same one-of-three rule applies to g4, g5 and g6.
			filesonly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!filesonly.isChecked()) {
						filesonly.setChecked(true);
						filesonly.setCheckMarkDrawable(R.drawable.hd);
						filesandsubs.setChecked(false);
						filesandsubs.setCheckMarkDrawable(R.drawable.he);
						foldersonly.setChecked(false);
						foldersonly.setCheckMarkDrawable(R.drawable.he);
					}
				}
			});
			filesandsubs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!filesandsubs.isChecked()) {
						filesandsubs.setChecked(true);
						filesandsubs.setCheckMarkDrawable(R.drawable.hd);
						filesonly.setChecked(false);
						filesonly.setCheckMarkDrawable(R.drawable.he);
						foldersonly.setChecked(false);
						foldersonly.setCheckMarkDrawable(R.drawable.he);
					}
				}
			});
			foldersonly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!foldersonly.isChecked()) {
						foldersonly.setChecked(true);
						foldersonly.setCheckMarkDrawable(R.drawable.hd);
						filesandsubs.setChecked(false);
						filesandsubs.setCheckMarkDrawable(R.drawable.he);
						filesonly.setChecked(false);
						filesonly.setCheckMarkDrawable(R.drawable.he);
					}
				}
			});
			
			
				// performClick runs the handlers above, so the check marks and the field's enabled
				// state follow the stored flags. isAllFiletypes false selects specific.
				// isFilesonly wins over isFilesAndSubs, and the third option is the fallback.
				// Without a detail, the first checked state comes from the layout.
				if (customDetail != null) {
					if (!customDetail.optBoolean("isAllFiletypes")) {
						specific.performClick();
					} else {

						all.performClick();

					}
					if (customDetail.optBoolean("isFilesonly")) {
						filesonly.performClick();
					} else {
						if (customDetail.optBoolean("isFilesAndSubs")) {
							filesandsubs.performClick();
						} else {
							foldersonly.performClick();
						}
					}
					// The stored list is joined with a ";" after each entry; ["jpg","png"] becomes
					// "jpg;png;", and collectTypes reads it back as the same two entries.
					if (customDetail.opt("typeslist") != null) {
						final JSONArray json = (JSONArray) customDetail
								.opt("typeslist");
						String typestring = "";
						for (int i = 0; i < json.length(); i++) {
							if (!TextUtils.isEmpty(json.optString(i))) {
								typestring = typestring + json.optString(i) + ";";
							}
						}
						ui.id(R.id.g2).text(typestring);
				}
			}
		}
	}
	
	/**
	 * Nothing is saved, and the screen stays open, when customPath is empty or no longer exists on
	 * disk.
	 */
	private void saveFile() {
    if (!TextUtils.isEmpty(customPath)) {
       final File dir = new File(customPath);
       if (dir.exists()) {
          final ScanOption option = new ScanOption();
          option.description = dir.getName();
          option.name = dir.getAbsolutePath();
          option.required = true;
          
          if (((CheckedTextView) findViewById(R.id.g0)).isChecked()) {
             option.visible = true;
             option.advanced = false;
          } else if (((CheckedTextView) findViewById(R.id.g1)).isChecked()) {
             option.choices = collectTypes();
             option.advanced = true;
             option.visible = false;
          }
          
          if (((CheckedTextView) findViewById(R.id.g4)).isChecked()) {
             option.recommended = true;
             option.locked = false;
             option.dismissed = false;
          } else if (((CheckedTextView) findViewById(R.id.g5)).isChecked()) {
             option.recommended = false;
             option.locked = true;
             option.dismissed = false;
          } else if (((CheckedTextView) findViewById(R.id.g6)).isChecked()) {
             option.recommended = false;
             option.locked = false;
             option.dismissed = true;
          }
          
          // The option's description is the folder's own name, and its name is the absolute path.
          if (CustomFolderStore.saveFolder(CustomListAddTypesActivity.this, customPath, option)) {
             // Toast saved
             Toast.makeText(getBaseContext(),getString(R.string.ty), Toast.LENGTH_SHORT).show();
             onReturn(null);
          }
          else{
             // Toast Not saved 
             Toast.makeText(getBaseContext(),getString(R.string.tx), Toast.LENGTH_SHORT).show();
             onReturn(null);
          }        
       }
    }       
 }

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aa);
		ui = new AQuery(this);


		// Set title
		ui.id(R.id.cn).text(R.string.gz);
		// AQuery binds the click by method name, so onReturn must stay public and take a View.
		ui.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o)).clicked(this, "onReturn");

		final Message msg = Message.obtain();

		findViewById(R.id.dm).setVisibility(View.VISIBLE);
		findViewById(R.id.fl).setVisibility(View.GONE);
		findViewById(R.id.fw).setVisibility(View.GONE);
		findViewById(R.id.dn).setVisibility(View.GONE);

		// Posting the message lets onCreate return with the dm view showing before the intent is
		// read.
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back goes through onReturn, so it always opens one of the two list screens before finishing.
	 */
	@Override
	public void onBackPressed() {
	   onReturn(null);
	}

	public void onReturn(final View v) {
		if (getIntent().hasExtra("fromList")) {
			startActivity(new Intent(CustomListAddTypesActivity.this,
					CustomListViewActivity.class));
		} else {
			startActivity(new Intent(CustomListAddTypesActivity.this,
					CustomListAddActivity.class));
		}
		finish();
	}
}
