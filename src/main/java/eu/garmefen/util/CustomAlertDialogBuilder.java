/*
 * Replaces AlertDialog.Builder's standard look with the custom_alertdialog layout. init inflates
 * it, keeps its title and message text views, optionally inserts an extra view into its message
 * container and sets it as the dialog view. The overridden setTitle and setMessage write into
 * those text views, and setMessage also makes the message visible. Icon setters do nothing but
 * return this so chained calls keep working.
 */
package eu.garmefen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.garmefen.app.R;

public class CustomAlertDialogBuilder extends AlertDialog.Builder{
	
	private View customView;
	private TextView messageText;
	private TextView title;
	
    public CustomAlertDialogBuilder(Context context, View v) {
        super(context);
        init(context,v);
    }

    public CustomAlertDialogBuilder(Context context, int theme, View v) {
        super(context, theme);
        init(context,v);
    }

    private void init(Context context, View v) {
        customView = View.inflate(context, R.layout.custom_alertdialog, null);
		title = (TextView) customView.findViewById(R.id.alertTitle);
		messageText = (TextView) customView.findViewById(R.id.text);
		// With a null view, the message container holds only what the layout defines.
		if(v!=null){
			LinearLayout ll = (LinearLayout) customView.findViewById(R.id.message);
			ll.addView(v);
		}
		setView(customView);
    }
    
    @Override
    public CustomAlertDialogBuilder setTitle(int titleId) {
    	title.setText(titleId);
		return this;
    }

    @Override
    public CustomAlertDialogBuilder setTitle(CharSequence title) {
    	this.title.setText(title);
		return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(int message) {
    	messageText.setVisibility(View.VISIBLE);
    	messageText.setText(message);
		return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
    	messageText.setVisibility(View.VISIBLE);
    	messageText.setText(message);
		return this;
    }
    
    @Override
    public CustomAlertDialogBuilder setIcon(int iconId) {
    	// Ignore any icon
		return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(Drawable icon) {
    	// Ignore any icon
		return this;
    }

}
