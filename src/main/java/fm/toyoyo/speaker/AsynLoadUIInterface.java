/*
 * Callback contract for building a screen's content inside a given parent view.
 */
package fm.toyoyo.speaker;

import android.view.View;

public interface AsynLoadUIInterface {
	public void init(View parentView);
}
