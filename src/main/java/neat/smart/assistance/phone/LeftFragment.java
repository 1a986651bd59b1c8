/*
 * Inflates the side menu and opens SettingActivity or NewsActivity from its two entries; the
 * fragment itself is the click listener and tells the entries apart by view id.
 */
package neat.smart.assistance.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side menu's pane: its entries open the settings and the messages.
 */
public class LeftFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_fragment_layout, container, false);
		view.findViewById(R.id.menu_setting).setOnClickListener(this);
		view.findViewById(R.id.menu_news).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the two ids wired in onCreateView reach here; any other id matches no case and does
		// nothing.
		switch (v.getId()) {
		case R.id.menu_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.menu_news:
			startActivity(new Intent(getActivity(), NewsActivity.class));
			break;
		}
	}
}
