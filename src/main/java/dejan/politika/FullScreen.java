/*
 * Shows one news item full screen from the extras of the starting Intent. The image URL goes to
 * Picasso, the HTML description to a WebView with JavaScript off, and the title to a TextView; the
 * link is kept for a button that opens PageActivity. The screen stays on and the status bar is
 * hidden while it is shown. All four keys are expected, since getExtras() is read without a null
 * check.
 */
package dejan.politika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FullScreen extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//Skrivanje statusbar-a
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//Hvatanje intenta sa podacima
		Intent i = getIntent();
		// Getting attached intent data
		String title = i.getExtras().getString("KEY_TITLE");        
		String dec = i.getExtras().getString("KEY_DESC");         
		String image = i.getExtras().getString("KEY_IMAGE");
		// Declared final so the click listener below can still read it after onCreate returns.
		final String link = i.getExtras().getString("KEY_LINK");		
		
		//Dodeljivanje slike iz intenta
		ImageView fullImage = (ImageView) findViewById(R.id.fullImage);
		     // The string may be a web URL or an android.resource URI for the bundled intro
		     // drawable, which the list fragments put in when an item has no image.
		     Picasso.with(getBaseContext()).load(image)
             .into(fullImage);
		//Dodeljivanje sadržaja iz intenta webview-u, kako bi se prikazao i HTML tagovi
		String mime = "text/html";
	    WebView fullText = (WebView) findViewById(R.id.fullText);
	    fullText.getSettings().setJavaScriptEnabled(false);
	    fullText.loadDataWithBaseURL("", dec, mime, "UTF-8", "");		
		
		//Dodeljivanje naslova iz intenta
	    TextView fullNaslov = (TextView) findViewById(R.id.fullNaslov);	    
	    fullNaslov.setText(title+"\n");
	    	    
	    //Dugme za link
	    Button detaljnije = (Button) findViewById(R.id.detaljnije);	 
		detaljnije.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent in = new Intent(getApplicationContext(),
		                    PageActivity.class);											
					in.putExtra("KEY_LINK", link);
		            // Staring page activity
		            startActivity(in);
			}
		});						
	}

}
