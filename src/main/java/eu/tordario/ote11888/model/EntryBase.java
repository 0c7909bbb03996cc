/*
 * The common contract for directory entries: each is Parcelable, converts itself to JSON, copies
 * itself, formats an address line, builds an Intent and supplies a title and a subtitle.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface EntryBase extends Parcelable {

	public Intent createIntent(Context context);
	
	public String format(boolean includeStreet, boolean includeZipCode, boolean includeDistrict);
	 
	public JSONObject toJson() throws JSONException;
	
	public EntryBase copy();
	
	public String getTitle();
	
	public String getSubtitle();
	
}
