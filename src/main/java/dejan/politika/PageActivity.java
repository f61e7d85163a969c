/*
 * Shows the web page whose address comes in the intent extra "KEY_LINK", in a WebView that fills
 * the whole activity.
 */
package dejan.politika;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class PageActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Prikaz stranice sa linka iz intenta
		WebView page = new WebView(this);
		setContentView(page);
		page.loadUrl(getIntent().getExtras().getString("KEY_LINK"));
	}
}
