/*
 * Stand-in for the ad network's SDK, which can't be had here: it loads and shows no real ads.
 * Its banner is a plain view that reads "Ad" on a solid colour; its interstitial is a plain
 * dialog that reads "Ad" and that the user closes.
 */
package ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Ads {

	public static View banner(Context context) {
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(0, 12, 0, 12);
		banner.setBackgroundColor(0xFFFFEB3B);
		banner.setTextColor(0xFF000000);
		return banner;
	}

	public static Dialog interstitial(Context context) {
		return new AlertDialog.Builder(context).setMessage("Ad")
				.setPositiveButton("Close", null).create();
	}
}
