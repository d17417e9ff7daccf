/*
 * Binds the preference screen loaded from R.xml.preferences to its side effects. onCreate looks up
 * each preference by key, wires this fragment as its listener, rewrites the language entries as
 * readable names and sets summaries from stored values. Later changes start or stop the auto
 * change alarm, keep notifications on for users who aren't pro, restart the app for a new language
 * and refresh the resolution summary, each then passing on to the parent's handler. Static helpers
 * read the same keys from Pref, with their defaults, for other code.
 */
package mobi.qualeren.oemwallpapers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.qualeren.oemwallpapers.utils.AdUtils;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.widget.MPreference;

public class SettingsFragment extends MuzeiFragment implements Preference.OnPreferenceClickListener {
	private CheckBoxPreference mPrefNotification;
	private CheckBoxPreference mPrefAutoChange;
	private MPreference mPrefTranslate;
	private MaterialListPreference mPrefLanguage;
	private MaterialListPreference mPrefResolution;
	private MPreference mPrefCreateShortcut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each cast assumes the preference under that key in the XML has this type; a missing key
		// gives null, which fails on the next call.
		mPrefAutoChange = (CheckBoxPreference) findPreference("autoChange");
		mPrefAutoChange.setOnPreferenceChangeListener(this);

		mPrefNotification = (CheckBoxPreference) findPreference("notification");
		mPrefNotification.setOnPreferenceChangeListener(this);

		mPrefTranslate = (MPreference) findPreference("translate");
		mPrefTranslate.setOnPreferenceClickListener(this);

		mPrefCreateShortcut = (MPreference) findPreference("createShortCut");
		mPrefCreateShortcut.setOnPreferenceClickListener(this);

		mPrefLanguage = (MaterialListPreference) findPreference("language");
		// Entries are replaced before the summary is set. Stored values are index strings, "0" by
		// default, so a non-numeric value would make parseInt throw.
		mPrefLanguage.setEntries(getNewEntries());
		mPrefLanguage.setOnPreferenceChangeListener(this);
		setSumLanguage(Integer.parseInt(Pref.getInstance().getString("language", "0")));

		mPrefResolution = (MaterialListPreference) findPreference("resolution");
		mPrefResolution.setOnPreferenceChangeListener(this);
		setSumResolution(Integer.parseInt(Pref.getInstance().getString("resolution", "0")));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setDividerHeight(0);
		list.setDivider(null);
	}

	private void setSumLanguage(int value) {
		Locale myLocale = new Locale("en");
		String[] languageCodes = getResources().getStringArray(R.array.languageCodes);
		String[] entries = getResources().getStringArray(R.array.entries);
		// Index 0 means automatic. Any other index pairs the language in entries with the country
		// in languageCodes at the same index, both named in that locale, so "pt" with "BR" reads
		// "português (Brasil)"; the index must be valid in both arrays.
		if (value == 0) {
			mPrefLanguage.setSummary(getString(R.string.automatic));
		} else {
			myLocale = new Locale(entries[value], languageCodes[value]);
			mPrefLanguage.setSummary(myLocale.getDisplayLanguage(myLocale) + " (" + myLocale.getDisplayCountry(myLocale) + ")");
		}
	}

	private void setSumResolution(int value) {
		String[] entriesResolution = getResources().getStringArray(R.array.entriesResolution);
		// The stored value is the index into the resolution labels.
		mPrefResolution.setSummary(entriesResolution[value]);
	}

	private CharSequence[] getNewEntries() {
		// The array taken from the preference is rewritten in place and then given back to it.
		CharSequence[] entries = mPrefLanguage.getEntries();
		String[] languageCodes = getResources().getStringArray(R.array.languageCodes);
		List<String> labels = new ArrayList<String>();
		labels.add(getString(R.string.automatic));
		for (int i = 1; i < entries.length; i++) {
			Locale myLocale = new Locale(entries[i].toString(), languageCodes[i]);
			// A code that contains a space is not a country code, so it is shown as written
			// instead of as a display country name.
			if (!TextUtils.isEmpty(languageCodes[i]) && languageCodes[i].indexOf(" ") != -1) {
				labels.add(myLocale.getDisplayLanguage(myLocale) + " (" + languageCodes[i] + ")");
			} else {
				labels.add(myLocale.getDisplayLanguage(myLocale) + " (" + myLocale.getDisplayCountry(myLocale) + ")");
			}
		}
		// labels holds 1 + (entries.length - 1) items, so every slot is overwritten and
		// none is out of range.
		for (int i = 0; i < labels.size(); i++) {
			entries[i] = labels.get(i);
		}
		return entries;
	}

	public static boolean isNotification(Context context) {
		// Notifications count as on when the key has never been set.
		return Pref.getInstance().getBool("notification", true);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("notification".equals(preference.getKey())) {
			boolean isChecked = ((Boolean) newValue).booleanValue();
			boolean isPro = AdUtils.isPro(getActivity());
			// Only pro users can turn notifications off; others get an upgrade dialog and the box
			// is set back to checked. The store page opens if some app can handle it, and
			// otherwise the error is ignored.
			if (!isChecked && !isPro) {
				new MaterialDialog.Builder(getActivity())
					.title(getString(R.string.msg_content_proveral_feature))
					.content(getString(R.string.msg_content_pro))
					.negativeText(getString(R.string.no_thanks))
					.positiveText(getString(R.string.intent_upgrade))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						   @Override
						   public void onClick(MaterialDialog dialog, DialogAction which) {
						       Uri uri = Uri.parse("market://details?id=mobi.meldalio.wallz.pro");
							    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							    try{
								    startActivity(intent);
							    }catch (ActivityNotFoundException e){}
						   }
					   })
					.show();
				mPrefNotification.setChecked(true);
			}
		} else if ("autoChange".equals(preference.getKey())) {
			boolean isAutoChangeWall = ((Boolean) newValue).booleanValue();
			if (isAutoChangeWall) {
				MyAlarmManager.getIntance(getActivity()).startAlarm();
			} else {
				MyAlarmManager.getIntance(getActivity()).stopAlarm();
			}
		} else if ("language".equals(preference.getKey())) {
			new MaterialDialog.Builder(getActivity())
				.content(getString(R.string.content_dialog_change_language))
				.positiveText(getString(R.string.yes))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
						// MainActivity starts in a new task that clears the stack, and then this
						// process is killed, so the app comes back in a fresh process.
						mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(mStartActivity);

						try {
							Process.killProcess(Process.myPid());
						} catch (Exception e) {
						}
					}
				})
				.show();
		} else if ("resolution".equals(preference.getKey())) {
			// newValue is the chosen index as a string, the same form that setSumResolution gets
			// at startup.
			setSumResolution(Integer.parseInt((String) newValue));
		}
		return super.onPreferenceChange(preference, newValue);
	}

	public static boolean isBlur(Context context) {
		return Pref.getInstance().getBool("blurWall", false);
	}

	public static boolean isAutoChange(Context context){
		return Pref.getInstance().getBool("autoChange", false);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("translate".equals(preference.getKey())) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translations.example/collaboration/project/121818"));
			startActivity(browserIntent);
		} else if("createShortCut".equals(preference.getKey())){
			// The flag is stored before the shortcut is created.
			Pref.getInstance().setBool("key_is_create_shourtcut",true);
			ShortCutActivity.createShortcut(getActivity());
		}
		// Returning false reports the click as not consumed, so the preference's default click
		// handling still runs.
		return false;
	}

	public static int getResolution(){
		// Reads the same index string as the resolution preference, or "0" when it is unset.
		return Integer.parseInt(Pref.getInstance().getString("resolution", "0"));
	}

	@Override
	public int getResource() {
		return R.xml.preferences;
	}
}
