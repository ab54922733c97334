/*
 * A prompt shown after sharing, with a close button and a go button. Callers should call setID
 * before the prompt is tapped, so that the go button can open the post detail page for that id in
 * a web view. Any click first cancels the dialog, and only the go button then navigates.
 */
package fm.toyoyo.speaker;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

public class Dialog_shared_Success extends Dialog implements View.OnClickListener {
	 private View rootView;
	 private Activity activity;
	 private String id;

	 public Dialog_shared_Success(Activity activity ) {
		 super(activity, R.style._dialog_bg);
		 this.activity = activity;
		 initUI();
	 }
	 
	 private void initUI() {
		  LayoutInflater inflater = LayoutInflater.from(activity);
		  rootView = inflater.inflate(R.layout.dialog_shared_success, null);
		  rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		  rootView.findViewById(R.id.btn_go).setOnClickListener(this);
		  setContentView(rootView);
		  
		  setCanceledOnTouchOutside(true);
		  setCancelable(true);
	}
	 public void setID(String id){
		 this.id = id;
	 }
	 @Override
	 public void onClick(View v) {
		 cancel();
		 switch (v.getId()) {
		case R.id.btn_go:
		{	String mURL = GetConf.getInstance().getPost_infoUrl();
			StringBuffer param = new StringBuffer();
			CommUtils.addParam(param, "pti", id);
			// The id is sent twice: once in the URL query as id, and once in the parameter string
			// under pti. For id 42 the URL ends in ?id=42. If setID was never called, id is null
			// and the URL ends in ?id=null.
			mURL = mURL+"?id="+id;
			ActivityUtils.startWebView(v.getContext(), mURL, v.getContext().getString(R.string.posts_info),param.toString()); 
		}
		
		default:
			break;
		}
	 }
}
