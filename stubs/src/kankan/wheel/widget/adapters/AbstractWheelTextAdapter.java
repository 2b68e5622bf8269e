// Small stand-in for android-wheel 2.x (kankan.wheel.widget), written for this project.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	/** A centred TextView holding getItemText(index). */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Ignores convertView and builds a new TextView on each call, where android-wheel reuses a
		// convertView it is given.
		TextView view = new TextView(context);
		view.setText(getItemText(index));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF101010);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		return view;
	}
}
