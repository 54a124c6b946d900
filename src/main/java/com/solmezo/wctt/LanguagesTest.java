package com.solmezo.wctt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the languages by name; picking one stores it, and MainActivity applies it on resume.
 */
public class LanguagesTest extends Activity implements AdapterView.OnItemClickListener {
	/** The string resource named by each code holds the language's name. */
	private static final String[] CODES = { "en", "es" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = new String[CODES.length];
		for (int i = 0; i < CODES.length; i++) {
			names[i] = getString(getResources().getIdentifier(CODES[i], "string", getPackageName()));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utils.setSelectedLanguage(this, CODES[position]);
		finish();
	}
}
