/*
 * Keeps the user's custom scan folders as one JSON array string in the shared preferences from
 * ApplicationEx.getPrefs, under the key "jsonCustomfolders", and converts entries to and from
 * ScanOption objects. Listing parses the whole array. Adding and saving append a new entry at the
 * end. Removing rewrites the array from a list the caller already holds, and updating edits stored
 * entries in place by matching their "path" value. After each write, which is committed
 * asynchronously with apply, the application's scan result is set to null and its last scan time
 * to 0.
 */
package com.cyterex.clean.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.bean.ScanOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomFolderStore {

    /**
     * Builds a new list on each call. Stored keys map onto ScanOption fields as desc to
     * description, path to name, isDir to required, isAllFiletypes to visible, isCustomtypes to
     * advanced, isFilesonly to recommended, isFilesAndSubs to locked and isFilesAndSubsAll to
     * dismissed. Through optBoolean and optString, a missing flag reads as false and a missing
     * string as empty.
     */
    public static ArrayList<ScanOption> listCustomFolders(Context context) {

        ArrayList<ScanOption> allScans = new ArrayList<>();
        String jsonCache = ApplicationEx.getPrefs().getString("jsonCustomfolders", "[]");
        // The default "[]" means nothing is stored, so parsing is skipped and an empty list is
        // returned.
        if (!jsonCache.equals("[]")) {
            try {
                JSONArray flist = new JSONArray(jsonCache);
                for (int i = 0; i < flist.length(); i++) {
                    ScanOption item = new ScanOption();
                    item.description = flist.getJSONObject(i).optString("desc");
                    item.name = flist.getJSONObject(i).optString("path");
                    item.required = flist.getJSONObject(i).optBoolean("isDir");
                    item.visible = flist.getJSONObject(i).optBoolean("isAllFiletypes");
                    item.advanced = flist.getJSONObject(i).optBoolean("isCustomtypes");
                    item.recommended = flist.getJSONObject(i).optBoolean("isFilesonly");
                    item.locked = flist.getJSONObject(i).optBoolean("isFilesAndSubs");
                    item.dismissed = flist.getJSONObject(i).optBoolean("isFilesAndSubsAll");
                    // choices is set only when the entry carries a "typeslist" value; otherwise it
                    // keeps whatever a new ScanOption holds. The cast expects an array, and any
                    // other type ends parsing through the catch below.
                    if (flist.getJSONObject(i).opt("typeslist") != null) {
                        JSONArray typeslist = (JSONArray) flist.getJSONObject(i).get("typeslist");
                        ArrayList<String> choices = new ArrayList<>();
                        for (int k = 0; k < typeslist.length(); k++) {
                            // Empty type strings are dropped, so ["jpg", "", "png"] yields choices
                            // [jpg, png].
                            if (!TextUtils.isEmpty(typeslist.optString(k)))
                                choices.add(typeslist.optString(k));
                        }
                        item.choices = choices;
                    }
                    allScans.add(item);
                }
            } catch (Exception e) {
                // A bad entry ends parsing for the rest of the array, but entries already added
                // stay in the result; with five entries and a broken third one, two are returned.
                e.printStackTrace();
            }
        }
        return allScans;
    }

    /**
     * Appends a minimal entry for an existing file or folder: only desc (the file's last name
     * element), path (its absolute path) and isDir false are written, so every other flag lists
     * back as false. It returns false only when something in the try block throws. An empty path,
     * or one that does not exist, stores nothing and still returns true. There is no duplicate
     * check, so adding the same path twice gives two entries.
     */
    public static boolean addFolderFromPath(Activity context, String path) {
        boolean addSuccess = true;
        if (!TextUtils.isEmpty(path)) {
            File customFolder = new File(path);
            if (customFolder.exists()) {
                SharedPreferences sp = ApplicationEx.getPrefs();
                try {
                    String jsonCache = sp.getString("jsonCustomfolders", "[]");
                    ScanOption item = new ScanOption();
                    item.description = customFolder.getName();
                    item.name = customFolder.getAbsolutePath();
                    item.required = false;
                    JSONObject customFolderObj = new JSONObject();
                    customFolderObj.put("desc", item.description);
                    customFolderObj.put("path", item.name);
                    customFolderObj.put("isDir", item.required);
                    JSONArray fileArr;
                    // For "[]" a fresh array is built; otherwise the stored text is parsed and the
                    // new entry goes at the end.
                    if (jsonCache.equals("[]")) {
                        fileArr = new JSONArray();
                        fileArr.put(customFolderObj);
                    } else {
                        fileArr = new JSONArray(jsonCache);
                        fileArr.put(customFolderObj);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("jsonCustomfolders", fileArr.toString());
                    editor.apply();
                    // The context must be an Activity whose application is ApplicationEx; if this
                    // cast throws, the preference write has already been applied but the method
                    // returns false.
                    ApplicationEx application = (ApplicationEx) (context.getApplication());
                    application.setScanResult((List) null);
                    application.setLastScanTime(0);
                } catch (Exception e) {
                    addSuccess = false;
                }
            } else {
                try {
                    addSuccess = true;
                } catch (Exception e) {
                    addSuccess = false;
                }
            }
        }
        return addSuccess;
    }

    /**
     * Appends a full entry built from folder, with every flag. The path argument only gates the
     * write, as it must be non-empty and exist on disk, while the stored "path" is folder.name. An
     * empty or missing path stores nothing and returns true, and an existing entry with the same
     * path is not replaced but joined by a second one.
     */
    public static boolean saveFolder(Activity context, String path, ScanOption folder) {
        boolean saveSuccess = true;
        if (!TextUtils.isEmpty(path)) {
            File customFolder = new File(path);
            if (customFolder.exists()) {
                SharedPreferences sp = ApplicationEx.getPrefs();
                try {
                    String jsonCache = sp.getString("jsonCustomfolders", "[]");
                    JSONObject customFolderObj = new JSONObject();
                    customFolderObj.put("desc", folder.description);
                    customFolderObj.put("path", folder.name);
                    customFolderObj.put("isDir", folder.required);
                    customFolderObj.put("isAllFiletypes", folder.visible);
                    customFolderObj.put("isCustomtypes", folder.advanced);
                    JSONArray typeslist = null;
                    // The types list is written only when advanced is set and choices is non-null;
                    // an empty choices list still writes an empty array.
                    if (folder.advanced && folder.choices != null) {
                        typeslist = new JSONArray();
                        for (String s : folder.choices) {
                            typeslist.put(s);
                        }
                    }
                    if (typeslist != null)
                        customFolderObj.put("typeslist", typeslist);
                    customFolderObj.put("isFilesonly", folder.recommended);
                    customFolderObj.put("isFilesAndSubs", folder.locked);
                    customFolderObj.put("isFilesAndSubsAll", folder.dismissed);
                    JSONArray fileArr;
                    if (jsonCache.equals("[]")) {
                        fileArr = new JSONArray();
                        fileArr.put(customFolderObj);
                    } else {
                        fileArr = new JSONArray(jsonCache);
                        fileArr.put(customFolderObj);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("jsonCustomfolders", fileArr.toString());
                    editor.apply();
                    ApplicationEx application = (ApplicationEx) (context.getApplication());
                    application.setScanResult((List) null);
                    application.setLastScanTime(0);

                } catch (Exception e) {
                    e.printStackTrace();
                    saveSuccess = false;
                }
            }
        }
        return saveSuccess;
    }

    /**
     * Removes index pos from the caller's list, which must hold only ScanOption items, then
     * overwrites the stored array with the remaining items in list order. An out-of-range pos
     * throws from ArrayList.remove before anything is written.
     */
    public static boolean removeFolder(Activity context, ArrayList folders, int pos) {
        boolean deleteSuccess = true;
        SharedPreferences sp = ApplicationEx.getPrefs();
        folders.remove(pos);

        JSONArray foldersArr = new JSONArray();
        for (ScanOption item : (ArrayList<ScanOption>) folders) {
            try {
                JSONObject f = new JSONObject();
                f.put("desc", item.description);
                f.put("path", item.name);
                f.put("isDir", item.required);
                f.put("isAllFiletypes", item.visible);
                f.put("isCustomtypes", item.advanced);
                f.put("isFilesonly", item.recommended);
                f.put("isFilesAndSubs", item.locked);
                f.put("isFilesAndSubsAll", item.dismissed);
                // Here typeslist depends only on choices being non-empty, not on the advanced
                // flag, and an empty list writes no key at all.
                if (item.choices != null && item.choices.size() > 0) {
                    JSONArray typeslist = new JSONArray();
                    for (String ext : item.choices) {
                        typeslist.put(ext);
                    }
                    f.put("typeslist", typeslist);
                }
                foldersArr.put(f);
            } catch (Exception e) {
                // An item that fails to serialise is left out, the others are still saved, and the
                // method returns false.
                deleteSuccess = false;
            }
        }

        SharedPreferences.Editor e = sp.edit();
        e.putString("jsonCustomfolders", foldersArr.toString());
        e.apply();
        ApplicationEx application = (ApplicationEx) (context.getApplication());
        application.setScanResult((List) null);
        application.setLastScanTime(0);

        return deleteSuccess;
    }

    /**
     * Overwrites the five type and scope flags and the types list of every stored entry whose
     * "path" equals the old folder's path; desc, path and isDir stay as they were. When nothing
     * matches, the array is written back unchanged. A failure while parsing or editing returns
     * false without saving.
     */
    public static boolean updateFolder(Activity context, JSONObject oldFolder, ScanOption folder) {
        boolean saveSuccess = true;
        SharedPreferences sp = ApplicationEx.getPrefs();
        try {
            String path = oldFolder.optString("path");
            String jsonCache = sp.getString("jsonCustomfolders", "[]");
            JSONArray customFoldersArr = new JSONArray(jsonCache);

            if (oldFolder != null) {
                for (int i = 0; i < customFoldersArr.length(); i++) {
                    String fPath = customFoldersArr.getJSONObject(i).optString("path");
                    // Stored entries with an empty path never match, so an old folder without a
                    // path updates nothing.
                    if (!TextUtils.isEmpty(fPath) && fPath.equals(path)) {
                        customFoldersArr.getJSONObject(i).put("isAllFiletypes", folder.visible);
                        customFoldersArr.getJSONObject(i).put("isCustomtypes", folder.advanced);
                        customFoldersArr.getJSONObject(i).put("isFilesonly", folder.recommended);
                        customFoldersArr.getJSONObject(i).put("isFilesAndSubs", folder.locked);
                        customFoldersArr.getJSONObject(i).put("isFilesAndSubsAll", folder.dismissed);
                        JSONArray typeslist = null;
                        if (folder.advanced && folder.choices != null) {
                            typeslist = new JSONArray();
                            for (String s : folder.choices) {
                                typeslist.put(s);
                            }
                        }
                        // In org.json putting null removes the key, so an entry that is no longer
                        // advanced, or has null choices, loses its "typeslist" and later lists
                        // back without choices.
                        if (typeslist != null)
                            customFoldersArr.getJSONObject(i).put("typeslist", typeslist);
                        else
                            customFoldersArr.getJSONObject(i).put("typeslist", null);
                    }
                }
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("jsonCustomfolders", customFoldersArr.toString());
            editor.apply();
            ApplicationEx application = (ApplicationEx) (context.getApplication());
            application.setScanResult((List) null);
            application.setLastScanTime(0);
        } catch (Exception e) {
            e.printStackTrace();
            saveSuccess = false;
        }
        return saveSuccess;
    }

}
