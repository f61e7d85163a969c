/*
 * Same flow as the world-news screen but for the culture feed. onViewCreated either shows a
 * no-connection dialog whose OK button ends the process, or starts VestiTask. The task downloads
 * the RSS XML in the background, then on the UI thread rebuilds the field lists, copies them into
 * the public arrays, and hands title and pubDate to CustomList. Tapping a row sends that
 * position's title, link, description and image URL to FullScreen, so all four arrays must share
 * positions.
 */
package dejan.politika;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KulturaFragment extends Fragment {
	
	ListView list;
	//vrednosti za XML
	public String[] item;		
	/**
	 * The ArrayLists only collect values during parsing; onPostExecute copies each into its plain
	 * array, which is what the adapter and the row listener index.
	 */
	public ArrayList<String> item1 = new ArrayList<String>();
	public String[] title;		
	public ArrayList<String> title1 = new ArrayList<String>();
	public String[] link;			
	public ArrayList<String> link1 = new ArrayList<String>();
	public String[] desc;			
	public ArrayList<String> desc1 = new ArrayList<String>();
	public String[] imageURL;
	public ArrayList<String> imageURL1 = new ArrayList<String>();
	public String[] category;
	public ArrayList<String> category1 = new ArrayList<String>();
	public String[] pubDate;
	public ArrayList<String> pubDate1 = new ArrayList<String>();
	//broj vesti
	public int itemNo = 0;
	//broj slika
	public int brojSlika = 1;
	public String[] ImageURLLarger;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_glavni, container, false);		
		return rootView;
	}
	/*
	Provera konekcije i pokretanje preuzimanja vesti preko AsyncTask-a
	*/
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 if (!isNetworkAvailable()) {
		        		// Exceptions from building or showing the dialog are caught and ignored.
		        		try{
		        		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();		 
		        	// Setting Dialog Title
		        	alertDialog.setTitle("Info");
		        	// Setting Dialog Message
		        	alertDialog.setMessage("Internet not available, Check your internet connectivity and try again!");		 
		        	// Setting Icon to Dialog
		        	alertDialog.setIcon(R.drawable.intro);
		        	// Setting OK Button
		        	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		System.exit(0);        	
		        	}
		        	});
		        	// Showing Alert Message
		        	alertDialog.show();
		        	} catch (Exception ex) {
		        		
		        	}
		        }else {
		        // Ovde zovemo asyncTask
		        new VestiTask().execute("http://www.politika.rs/rubrike/Kultura/index.1.sr.xml");
		        }
	}
	
	 /**
	  * Reports a connection only when an active network exists and is connected; getActivity must
	  * be non-null here to reach the connectivity service.
	  */
	 private boolean isNetworkAvailable() {
		 ConnectivityManager connectivityManager 
		 		= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		 		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 		 return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	 }
	
	class VestiTask extends AsyncTask<String, String, String> {
		
	@Override
	protected String doInBackground(String... url) {
		String XmlString = null;	
		try{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url[0]);    	
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				XmlString = EntityUtils.toString(httpEntity); 		
		}catch(Exception ex){}
		
	return XmlString;
	}		
		
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);	
		//Neuspelo preuzimanje daje praznu listu
		if(result == null){
			result = "";
		}
		//Lista se pravi iznova pri svakom preuzimanju
		title1.clear();
		link1.clear();
		desc1.clear();
		pubDate1.clear();
		imageURL1.clear();
		category1.clear();
		itemNo = 0;
		// brojSlika starts at 1 so it stays one above the count of entries in imageURL1; together
		// with itemNo it decides when an image slot must be padded.
		brojSlika = 1;
		
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// An empty string from a failed download yields no items, and any parse exception is
			// caught below.
			xpp.setInput(new StringReader(result));
			int eventType = xpp.getEventType();
			// Only item start tags matter at this level; the inner loop consumes the item through
			// its end tag, and the next() at the bottom moves past it.
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){										
					if(xpp.getName().equals("item")){
					itemNo++;
					//moramo da preskocimo tag item da bi usli u while
					eventType = xpp.next();
						while(!(eventType==XmlPullParser.END_TAG && xpp.getName().equals("item"))){
								// After nextText the parser sits on the field's end tag, so later
								// checks in this pass miss until next(). A field absent from an
								// item adds nothing, shifting later positions in that array.
								if(eventType==XmlPullParser.START_TAG && xpp.getName().equals("title")){
								title1.add(xpp.nextText());					
								}
								if(eventType==XmlPullParser.START_TAG && xpp.getName().equals("link")){																	
								link1.add(xpp.nextText());
								}
								if(eventType==XmlPullParser.START_TAG && xpp.getName().equals("description")){										
									desc1.add(xpp.nextText());											
								}
								
								if(eventType==XmlPullParser.START_TAG && xpp.getName().equals("pubDate")){										
									pubDate1.add(xpp.nextText());											
								}
								if(eventType==XmlPullParser.START_TAG && xpp.getName().equals("source")){										
									category1.add(xpp.nextText());
								}
								// Matched by local name; once the item's first content URL is
								// taken, brojSlika exceeds itemNo, so further content tags in the
								// same item are ignored.
								if(eventType==XmlPullParser.START_TAG && xpp.getName().trim().equals("content")){														
									if(brojSlika<=itemNo){
									imageURL1.add(xpp.getAttributeValue(null, "url"));
									brojSlika++;
									}
								}
								// Example: item 1 has no content tag. When item 2 starts, itemNo
								// becomes 2 while brojSlika is still 1, so on its first event 1<2
								// adds the intro placeholder for item 1 and raises brojSlika to 2,
								// letting item 2's own image be added next.
								if(brojSlika<itemNo){
								imageURL1.add("android.resource://dejan.politika/drawable/intro");
								brojSlika++;
								}
								eventType = xpp.next();	
							}
						}						
					}
				eventType = xpp.next();	
			}
		}catch(XmlPullParserException pullEx){
			pullEx.printStackTrace();
		} catch (IOException ex){
			ex.printStackTrace();
		}
		System.out.println("Broj itema:"+itemNo);
        // The next line's intro entry stands in for the final item's image, which padding cannot
        // cover because no later item starts; otherwise it is a spare entry.
        System.out.println("Broj slika:"+brojSlika);
        //Poslednja slika u slucaju da ne postoji slika za najskorije vesti
      	imageURL1.add("android.resource://dejan.politika/drawable/intro");
        
      //Definisanje velicine niza
      	title = new String[title1.size()];
      	// toArray fills the presized array and returns it, so each array matches its list's size
      	// exactly.
      	title = title1.toArray(title);
      	
      	link = new String[link1.size()];
      	link = link1.toArray(link);
      	
      	desc = new String[desc1.size()];
      	desc = desc1.toArray(desc);
      	
      	pubDate = new String[pubDate1.size()];
      	pubDate = pubDate1.toArray(pubDate);
      	
      	imageURL = new String[imageURL1.size()];
      	imageURL = imageURL1.toArray(imageURL);

      	category = new String[category1.size()];
      	category = category1.toArray(category);	      	
		      		       		           		
		//Fragment je napusten pre kraja preuzimanja
		if(getView() == null){
			return;
		}
		CustomList adapter = new CustomList(getActivity(), title, pubDate, category);
		 list=(ListView)getView().findViewById(R.id.list);
		    list.setAdapter(adapter);
		    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Sending the selected item to FullScreen activity
		            Intent in = new Intent(getActivity().getApplicationContext(),
		                    FullScreen.class);
		            // Passing title and descriptions to FullScreen activity
		            in.putExtra("KEY_TITLE", title[position]);
		            // Indexes link, desc and imageURL by the tapped row's position in title.
		            in.putExtra("KEY_LINK", link[position]);
		            in.putExtra("KEY_DESC", desc[position]);
		            in.putExtra("KEY_IMAGE", imageURL[position]);
		            // Starting FullScreen activity
		            startActivity(in);
				}
		    	
			});
		    
	}		
}
}
