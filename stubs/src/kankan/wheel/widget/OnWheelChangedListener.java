// Small stand-in for android-wheel 2.x (kankan.wheel.widget), written for this project.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
