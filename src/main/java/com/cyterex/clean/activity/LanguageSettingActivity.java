/*
 * Shows a single-choice list of display languages, marks the one that matches the current resource
 * locale, and on a tap saves the chosen language code, switches the app's resource configuration
 * to it and returns to MainSettingActivity. onCreate fills the list from a string array resource.
 * The tap handler calls setLanguageByIndex, which maps the tapped entry to a Locale and then calls
 * saveLanguage before applyLocale. Settings and notification refresh events are posted on the
 * default EventBus before the screen closes, and an analytics event records the stored language
 * code.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.ChoiceListAdapter;
import com.cyterex.clean.model.event.NotificationUpdateEvent;
import com.cyterex.clean.model.event.SettingsRefreshEvent;
import com.cyterex.util.DrawableLoader;

import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity {
	private ApplicationEx application;

	private void setLanguageByIndex(int j)
	{
		// Takes the entry at position j of the same array that onCreate shows, so j must be a
		// valid list position. Each if below compares it to a fixed display name.
		String language = getResources().getStringArray(R.array.b)[j];
		Locale locale = null;
		
		if (language.equals("English"))
		{
			locale  = Locale.ENGLISH;
		}
		if (language.equals("Português"))
		{
			locale  = new Locale("pt");	
		}
		if (language.equals("Deutsch"))
		{
			locale  = Locale.GERMAN;
		}
		if (language.equals("Italiano"))
		{
			locale  = new Locale("it");	
		}
		if (language.equals("Español"))
		{
			locale  = new Locale("es");	
		}
		if (language.equals("日本語"))
		{
			locale  = new Locale("ja");
		}
		if (language.equals("Français"))
		{
			locale  = new Locale("fr");
		}
		if (language.equals("P\u0443\u0441\u0441\u043a\u0438\u0439"))
		{
			locale  = new Locale("ru");
		}
		if (language.equals("العربية"))
		{
			locale  = new Locale("ar");
		}
		if (language.equals("Türkçe"))
		{
			locale  = new Locale("tr");
		}
		if (language.equals("Indonesia"))
		{
			locale  = new Locale("in");	
		}
		if (language.equals("中文"))
		{
			locale  = new Locale("zh");	
		}
		if (language.equals("한국어"))
		{
			locale  = new Locale("ko");	
		}
		// An entry that matches none of the names leaves locale null, so nothing is saved or
		// applied, though the tap handler still closes the screen.
		if (locale !=  null)
		{
			// Example: tapping "Deutsch" gives Locale.GERMAN, whose getLanguage() is "de", and
			// that code is stored before the configuration changes.
			saveLanguage(locale.getLanguage());
			applyLocale(locale);
		}
	}

	public void saveLanguage(String lang)
	{
		// Writes the same code under "language" in the default preferences and under
		// "onetap_language" in ApplicationEx.getPrefs. A failure is only printed, so the tap
		// handler may then read an older value or its "DEFAULT" fallback.
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			prefs.edit().putString("language", lang).apply();
			ApplicationEx.getPrefs((Context) this).edit().putString("onetap_language", lang).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyLocale(Locale locale) {
		Configuration configuration = getResources().getConfiguration();  
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Changes the Configuration object returned by getResources and passes it back through
		// updateConfiguration, so resources loaded afterwards use the new locale.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics); 

		// Each camera key is reset only if it is present: cameranumber becomes false, and the two
		// camera strings become null, which SharedPreferences treats as removing the key.
		if (ApplicationEx.getPrefs((Context) this).contains("cameranumber")) {
			ApplicationEx.getPrefs((Context) this).edit().putBoolean("cameranumber", false).apply();
		}

		if (ApplicationEx.getPrefs((Context) this).contains("frontcamera")) {
			ApplicationEx.getPrefs((Context) this).edit().putString("frontcamera", null).apply();
		}
		if (ApplicationEx.getPrefs((Context) this).contains("backcamera")) {
			ApplicationEx.getPrefs((Context) this).edit().putString("backcamera", null).apply();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar);
		
		//set title
		TextView titleMessage = (TextView)findViewById(R.id.cn);
		titleMessage.setText(R.string.r2);
		try {
			application = (ApplicationEx)getApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView backView = (ImageView)findViewById(R.id.d0);
		backView.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(-1));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		final ListView themeListView= (ListView) findViewById(R.id.k2);
		final String arrayLanguages[] = getResources().getStringArray(R.array.b);
		
		//get locale language
		final String sLanguage = this.getResources().getConfiguration().locale.getLanguage();// main language
		String sSetLanguage = "";
		if (sLanguage.equals("en")) {					//主语言英文
			sSetLanguage = "English";
		}else if (sLanguage.equals("de")) {
			sSetLanguage = "Deutsch";
		}else if (sLanguage.equals("it")) {
			sSetLanguage = "Italiano";
		}else if (sLanguage.equals("es")) {
			sSetLanguage = "Español";
		}else if (sLanguage.equals("ja")) {
			sSetLanguage = "日本語";
		}else if (sLanguage.equals("fr")) {
			sSetLanguage = "Français";
		}else if (sLanguage.equals("pt")) {
			sSetLanguage = "Português";
		}else if (sLanguage.equals("ru")) {
			sSetLanguage = "P\u0443\u0441\u0441\u043a\u0438\u0439";
		}else if (sLanguage.equals("ar")) {
			sSetLanguage = "العربية";
		}else if (sLanguage.equals("tr")) {
			sSetLanguage = "Türkçe";
		}else if (sLanguage.equals("in")) {
			sSetLanguage = "Indonesia";
		}else if (sLanguage.equals("zh")) {
			sSetLanguage = "中文";
		}else if (sLanguage.equals("ko")) {
			sSetLanguage = "한국어";
		}else {
			sSetLanguage = "English";
		}
		
		// Stays 0 when no array entry equals the name, so the first entry is marked.
		int indexLanguage = 0;
		for (int i = 0; i < arrayLanguages.length; i++) {
			if (sSetLanguage.equals(arrayLanguages[i])) {
				indexLanguage = i;
				break;
			}
		}
		//listView
		final ChoiceListAdapter adapter = new ChoiceListAdapter(this.getBaseContext(), arrayLanguages, indexLanguage);
		themeListView.setAdapter(adapter);
		themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row first, so the adapter shows the new choice.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				//set language
				setLanguageByIndex(position);

				EventBus.getDefault().post(new SettingsRefreshEvent());
				EventBus.getDefault().post(new NotificationUpdateEvent());
				// CLEAR_TOP brings back an existing MainSettingActivity in the task and removes
				// the activities above it, and finish() closes this screen in any case.
				Intent intent = new Intent(LanguageSettingActivity.this, MainSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				// This read runs after saveLanguage, so location is the new code, such as "de",
				// because apply() updates the in-memory preferences at once.
				String location = ApplicationEx.getPrefs((Context) com.cyterex.clean.activity.LanguageSettingActivity.this).getString("onetap_language", "DEFAULT");
				Bundle param = new Bundle();
				param.putString("item_id", "v0004");
				param.putString("item_name", "Setting-Language");
				param.putString("item_location_id", location);
				Analytics.getInstance().logEvent("view_item", param);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs one count per resume, keyed by this class's simple name.
		Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
	}
}
