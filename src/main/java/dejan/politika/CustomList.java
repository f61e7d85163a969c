/*
 * Shows parallel string arrays as list rows: the title array fixes the row count through the
 * superclass, and each row shows the title and date at the same index.
 */
package dejan.politika;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>{
private final Activity context;
private final String[] title;
private final String[] pubDate;
private final String[] category;

public CustomList(Activity context, String[] title, String[] pubDate, String[] category) {
	super(context, R.layout.list_single, title);
	this.context = context;
	this.title= title;
	this.pubDate= pubDate;
	this.category= category;
}

/**
 * Inflates a new list_single row for each call and fills it from index position, so pubDate must
 * hold at least as many entries as title.
 */
public View getView(int position, View view, ViewGroup parent) {
	LayoutInflater inflater = context.getLayoutInflater();
	View rowView=inflater.inflate(R.layout.list_single, null, true);
	TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);    
	txtTitle.setText(title[position]);
	TextView txtPubDate = (TextView) rowView.findViewById(R.id.pubDate);    
	txtPubDate.setText("Datum: "+pubDate[position]);
	return rowView;
}
}
