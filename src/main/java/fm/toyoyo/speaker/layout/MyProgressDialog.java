/*
 * Download progress dialog with a text label and a horizontal bar, both looked up in onCreate.
 */
package fm.toyoyo.speaker.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

public class MyProgressDialog extends Dialog{
	
	TextView text;
	ProgressBar pro;
	public MyProgressDialog(Context context ) {
		super(context,R.style._dialog_bg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress_show); 
		text= (TextView)findViewById(R.id.dialog_show_text);
		pro= (ProgressBar)findViewById(R.id.progress_horizontal);
	}
	
	/**
	 * Usable only after onCreate has run, since both views are null before then; e.g. 42 shows
	 * "已下载42%" and sets the bar to 42.
	 */
	public void setProgress(int progress){
		text.setText("已下载"+progress+"%");
		pro.setProgress(progress);
	}
	
}
