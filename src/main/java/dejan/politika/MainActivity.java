/*
 * Sets up a tab bar with two news tabs, Svet and Kultura. Each tab has its own listener that holds
 * one fragment instance, made in onCreate. The first time a tab is selected its fragment is added
 * to the activity root; after that the fragment is only shown or hidden, so its view and any
 * running download stay alive.
 */
package dejan.politika;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Sacuvani fragmenti se ne vracaju, tabovi prave svoje (inace bi posle rotacije bila dva)
		super.onCreate(null);
		//Tabovi sa vestima
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, so its listener adds GlavniFragment right away and the
		// Svet feed is requested at start.
		actionBar.addTab(actionBar.newTab().setText("Svet")
				.setTabListener(new TabListener(new GlavniFragment())));
		actionBar.addTab(actionBar.newTab().setText("Kultura")
				.setTabListener(new TabListener(new KulturaFragment())));
	}

	/*
	Fragment taba se dodaje jednom, posle se samo sakriva i prikazuje,
	da bi preuzimanje koje je u toku zavrsilo u istom fragmentu
	*/
	class TabListener implements ActionBar.TabListener {

		/**
		 * The same instance for the listener's whole life; isAdded tells the first selection from
		 * later ones.
		 */
		private final Fragment fragment;

		TabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment.isAdded()) {
				ft.show(fragment);
			} else {
				// No layout is set, so the fragment goes straight into the activity's root content
				// view.
				ft.add(android.R.id.content, fragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Hiding keeps the fragment added, so the next selection takes the show branch.
			ft.hide(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
