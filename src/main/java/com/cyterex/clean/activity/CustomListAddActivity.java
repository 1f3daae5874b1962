/*
 * Lists the folders and files under the device's storage roots so the user can browse them, and
 * keeps a row of breadcrumb views in step with the current depth. Startup runs through the
 * handler: onCreate posts message 1, initData reads the roots and the first listing, then posts
 * message 2, and refreshList binds the adapter. loadItems is the one place that rescans. It
 * refills the shared items list through scanFolder, drops paths already stored in the
 * "jsonCustomfolders" preference, sorts by name and puts directories first. addPathView and
 * onBackPressed both call it and then push or pop a breadcrumb view.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.CustomFolderStore;
import com.cyterex.clean.model.bean.ScanOption;
import com.cyterex.clean.view.dialog.NameListener;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.IconLoader;
import com.cyterex.util.DrawableLoader;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CustomListAddActivity extends BaseActivity {

   private AQuery ui;
   
   private CustomListAddAdapter adapter;
   
   private LinearLayout pathContainer = null;
   /**
    * Breadcrumb views in the order addPathView added them; onBackPressed removes the last one, so
    * the list grows and shrinks with the browsing depth.
    */
   private List<View> pathViews = null;
   
   /**
    * The single list that every loadItems call clears and refills in place, so the adapter,
    * scanFolder and the returned value all share the same object.
    */
   private ArrayList<ScanOption> items;
   /**
    * Absolute paths read from the preference inside loadItems; filterItems only checks it with
    * contains.
    */
   private ArrayList<String> customPaths;
   /**
    * Empty means the top level, where the children of all storage roots are shown together.
    */
   private String currentPath;

   private List<String> roots;

   /**
    * Each step checks isFinishing first, so a queued message that arrives after the activity
    * closes does nothing.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
         if (!isFinishing()) {
            switch (msg.what) {
            case 1:
               initData();
               break;
            case 2:
               refreshList();
               break;
            default:
               break;
            }
         }
      }
   };

   /** {@inheritDoc} */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.ab);
      ui = new AQuery(this);

      ui.id(R.id.g8).visibility(View.GONE);

      // Set title
      ui.id(R.id.cn).text(R.string.gz);
      // AQuery's clicked binds the handler by method name, so onReturn must stay public and take a
      // single View.
      ui.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(this, "onReturn");
      
      pathViews = new ArrayList<View>();
      
      pathContainer = (LinearLayout) findViewById(R.id.g_);
       
      final Message msg = Message.obtain();

      findViewById(R.id.dm).setVisibility(View.VISIBLE);
      findViewById(R.id.ge).setVisibility(View.GONE);
      findViewById(R.id.dn).setVisibility(View.GONE);

      // Posting the message instead of calling initData directly lets onCreate return first, so
      // the visibility set just above is in place before the scan starts.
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

   public void onReturn(final View v) {
      startActivity(new Intent(CustomListAddActivity.this, CustomListViewActivity.class));
      finish();
   }
   
   @Override
   public void onBackPressed() {
      // At the top level, back leaves the browser and opens CustomListViewActivity.
      if (TextUtils.isEmpty(currentPath)){
         startActivity(new Intent(CustomListAddActivity.this, CustomListViewActivity.class));
         finish();
      }
      else{
         final File file = new File(currentPath);
         if (file.exists()) {
            final String parentPath = file.getParent();
            // getParent returns null for a top-level path such as "/", and the default back
            // handling then runs.
            if (TextUtils.isEmpty(parentPath)){
               super.onBackPressed();
            }
            else{
               // loadItems also resets currentPath. For example, from /storage/emulated/0/DCIM
               // with root /storage/emulated/0, the parent is a root, so all roots are listed
               // again and currentPath becomes "".
               adapter.setItems(loadItems(parentPath));
               adapter.notifyDataSetChanged();
               if (pathViews.size()> 0) {
                  pathContainer.removeView(pathViews.remove( pathViews.size()-1));
               }
            }
         }
         else{
            super.onBackPressed();
         }
      }
  }

   /**
    * Keeps an item only when its description and name are both non-empty, its description is not
    * "android" in any case, its name is not "/" and its name is not in customPaths. The iterator's
    * remove is used so the list can shrink during the loop.
    */
   private void filterItems(final ArrayList<ScanOption> items){
      
      for(Iterator<ScanOption> it = items.iterator();it.hasNext();){
         final ScanOption tmpOption = it.next();
         if ((!TextUtils.isEmpty(tmpOption.description) && !TextUtils.isEmpty(tmpOption.name)) && 
               (!tmpOption.description.equalsIgnoreCase("android") && !tmpOption.name.equals("/")) 
               && !customPaths.contains(tmpOption.name)) {
         }
         else{
            it.remove();
         }
      }
   }
   
   private ArrayList<ScanOption> loadItems(final String path) {
      
     items.clear();

      // A path equal to one of the roots is treated like the top level, so the roots are merged
      // and no breadcrumb folder stays current.
      if (TextUtils.isEmpty(path) || roots.contains(path)){
         currentPath = "";
         findViewById(R.id.g9).setVisibility(View.GONE);
         for(String rootdirpath : roots){
            scanFolder(rootdirpath);
         }
      }
      else{
         findViewById(R.id.g9).setVisibility(View.VISIBLE);
         currentPath = path;
         scanFolder(path);
      }

      // The preference holds a JSON array of objects with a "path" key. A parse error is logged,
      // and only the paths read before it are used for filtering.
      final String rsource = ApplicationEx.getPrefs(this).
            getString("jsonCustomfolders", "[]");
      if (!rsource.equals("[]")) { 
         try {
            final JSONArray json = new JSONArray(rsource);
            for (int i = 0; i < json.length(); i++) {
               final org.json.JSONObject jsonObject = json.getJSONObject(i);
               customPaths.add(jsonObject.optString("path"));
            }
         } catch (Exception e) {
            // failed to extract configured folders
            e.printStackTrace();
         }
      }
      
      filterItems(items);
      
      // Compares with the default locale Collator on the normalized descriptions with all
      // whitespace removed. Only a tie falls back to the raw descriptions.
      Collections.sort(items, new Comparator<ScanOption>() {
         
         @Override
         public int compare(final ScanOption so1, final ScanOption so2) {
            Collator collator = Collator.getInstance();
                  final int normalizedVal = collator.compare(
                    DensityUtil.normalize(so1.description).replaceAll("\\s*", ""), 
                    DensityUtil.normalize(so2.description).replaceAll("\\s*", ""));
                  final int retVal = normalizedVal != 0 ? normalizedVal :
                    collator.compare(so1.description,so2.description);
                  return retVal;
         }
      });
      
      // Runs after the sort; the partition keeps each group's alphabetical order.
      moveCheckedToTop();
      
      return items;
   }
   
   /**
    * required comes from isDirectory in scanFolder, so directories end up before plain files.
    */
   private void moveCheckedToTop(){
      final Collection<ScanOption> sortedCollection = new ArrayList<ScanOption>();
      for (ScanOption option : items) {
         if (option.required) { // Folders first
            sortedCollection.add(option);
         }
     }
      for (ScanOption option : items) {
         if (!option.required) { 
            sortedCollection.add(option);
         }
     }
      items.clear();
      items.addAll(sortedCollection);
   }

   /**
    * An exception here is swallowed, but message 2 is still sent, so refreshList shows its empty
    * state when items is null or empty.
    */
   private void initData() {

      try{
         
         currentPath = "";
         if (getIntent().hasExtra("path")) {
            currentPath = getIntent().getStringExtra("path");
         } 
         final IconLoader iconLoader = new IconLoader(this);
         // roots must be set before loadItems, which checks roots.contains and scans each root at
         // the top level.
         roots = iconLoader.getStoragePaths();
         
         items = new ArrayList<ScanOption>();
         customPaths = new ArrayList<String>();
        
         loadItems(currentPath);
      }
      catch(Exception exe){
         // pass
      }
      
      final Message msg = Message.obtain();
      msg.what = 2;
      handler.sendMessage(msg);
   }
   
   NameListener folderListener = new NameListener() {

      @Override
      public void onNameEntered(final String folder) {
         onFolderAdded(folder);
      }
   };

   /**
    * Both outcomes return to CustomListViewActivity; only the toast text differs.
    */
   private void onFolderAdded(final String folder) {
      if(CustomFolderStore.addFolderFromPath(CustomListAddActivity.this,folder)){
         Toast.makeText(getBaseContext(),getString(R.string.ty), Toast.LENGTH_SHORT).show();
         onReturn(null);
      }
      else{
         Toast.makeText(getBaseContext(),getString(R.string.tx), Toast.LENGTH_SHORT).show();
         onReturn(null);
      }
   }
   
   /**
    * Adds one ScanOption per readable child. listFiles gives null when the folder cannot be
    * listed, and nothing is added then.
    */
   private void scanFolder(final String folder) {
      final File dir = new File(folder);
      if (dir.exists()) {
         final File[] listing = dir.listFiles();
         if (listing != null) {
            for (final File file : listing) {
               if (file != null) {
                  if (file.exists() && file.canRead()) {
                     final ScanOption option = new ScanOption();
                     option.description = file.getName();
                     option.name = file.getAbsolutePath();
                     option.required = file.isDirectory();
                     
                     items.add(option);
                  }
               }
            }
         }
      }
   }   
   
   /**
    * Builds a new adapter over the same items list on every call.
    */
   void refreshList() {
   
      if (items == null || items.size() == 0) {
         findViewById(R.id.dm).setVisibility(View.GONE);
         findViewById(R.id.ge).setVisibility(View.GONE);
         findViewById(R.id.g9).setVisibility(View.GONE);
         findViewById(R.id.dn).setVisibility(View.VISIBLE);
         ui.id(R.id.vx).text(R.string.gx);
      } else {
         findViewById(R.id.dm).setVisibility(View.GONE);
         findViewById(R.id.ge).setVisibility(View.VISIBLE);
         findViewById(R.id.dn).setVisibility(View.GONE);
         findViewById(R.id.g9).setVisibility(View.VISIBLE);
         findViewById(R.id.g9).setVisibility(View.GONE);
         adapter = new CustomListAddAdapter(this,this,items);
         ((ListView) findViewById(R.id.ge)).setAdapter(adapter);
         adapter.notifyDataSetChanged();
      }
   }   
   
   /**
    * Loads the new listing first, then appends a breadcrumb with the folder's last name segment,
    * but only if the path exists. onBackPressed pops it again.
    */
   void addPathView(final String path){
      
      adapter.setItems(loadItems(path));
      adapter.notifyDataSetChanged();
      
      if (!isFinishing()) {
         final File file = new File(path);
         if (file.exists()) {
            final LayoutInflater inflater = 
                  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.dh, null);
            ((TextView)view.findViewById(R.id.sd)).setText(file.getName());
            pathContainer.addView(view);
            pathViews.add(view);
         }
      }
   }
}
