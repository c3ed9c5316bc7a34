/*
 * Shows a bottom popup, half the screen high, listing the strings of a resource array in a
 * ListView. Tapping an item writes that string into the TextView given to the constructor and
 * closes the popup; the OK button closes it without changing the text.
 */
package air.com.bobi.kidstar.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class StarNumWindow {
	private PopupWindow popupWindow;
	private String[] stars = null;

	/**
	 * Everything is built here once; showStarNumWindow only displays it. The height is half the
	 * display, e.g. 640 px on a 1280 px screen.
	 */
	public StarNumWindow(Context context, final TextView tv_starNum) {
		stars = context.getResources().getStringArray(R.array.onetoten);
		View v = LayoutInflater.from(context).inflate(R.layout.starsum_window,
				null);
		ListView mListView = (ListView) v.findViewById(R.id.lv_num);
		mListView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.textview, R.id.tv_num, stars));
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				dm.heightPixels / 2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same stars array backing the adapter, so the chosen text is
				// exactly the row shown.
				tv_starNum.setText(stars[position]);
				popupWindow.dismiss();

			}
		});
		v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
	}

	public void showStarNumWindow(View view) {
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// Focusability is set after showing, and update() applies it to the window already on
		// screen so the list can take input.
		popupWindow.setFocusable(true);
		popupWindow.update();
	}
}
