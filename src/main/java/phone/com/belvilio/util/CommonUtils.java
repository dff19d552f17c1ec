/*
 * Starts an in-app page for a URL, an email composer or the phone dialer, and ctx must be an
 * Activity for any of them. Failures are caught; only sendEmail reports one, with a top tip
 * dialog.
 */
package phone.com.belvilio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaberio.quaberio.R;

import phone.com.belvilio.act.CommonHrefAct;
import phone.com.belvilio.dialog.TopTipDialog;

public class CommonUtils {

	public static void openInnerUrl(Context ctx,String url,String title){
		try{
			// A null or empty url does nothing. A ctx that is not an Activity makes the cast
			// throw, and that exception is swallowed.
			if(url != null && !"".equals(url)){
				Intent it=new Intent(ctx, CommonHrefAct.class);
				it.putExtra("url", url);
				it.putExtra("title", title);
				((Activity)ctx).startActivity(it);
				((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

		}catch(Exception e){

		}

	}
	
	public static void sendEmail(Context ctx,String email){
		try{
			Intent it=new Intent(android.content.Intent.ACTION_SEND);
			it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
			it.setType("text/plain");
			((Activity)ctx).startActivity(it);
			((Activity)ctx).overridePendingTransition(R.anim.push_left_in, R.anim.stand);
		}catch(Exception e){
			// Reached when startActivity finds no app for the text/plain ACTION_SEND or when ctx
			// is not an Activity.
			TopTipDialog topTipDialog = new TopTipDialog(ctx,false,ctx.getString(R.string.can_not_open_email));
			topTipDialog.show();
			e.printStackTrace(); 
		}
	}

	public static void call(Context ctx,String phonenum){
		try{
			if(phonenum != null && !"".equals(phonenum)){
				Intent it=new Intent();
				Uri uri = Uri.parse("tel:"+phonenum);  
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
				// not place the call.
				it.setAction(Intent.ACTION_DIAL);  
				it.setData(uri);  
				((Activity)ctx).startActivity(it);
			}
		}catch(Exception e){

		}
	}
	
}
