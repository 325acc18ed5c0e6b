package com.quaratra.etv.include;

import android.view.View;
import android.view.ViewGroup;

/**
 * Flips between the first two children of a container: the first shows, the second is hidden
 * until swap is called.
 */
public class ViewSwitcher {

	private View first;
	private View second;

	public ViewSwitcher(ViewGroup aContainer) {
		first = aContainer.getChildAt(0);
		second = aContainer.getChildAt(1);
		first.setVisibility(View.VISIBLE);
		second.setVisibility(View.GONE);
	}

	/**
	 * Shows the hidden panel and hides the shown one.
	 */
	public void swap() {
		int firstVisibility = first.getVisibility();
		first.setVisibility(second.getVisibility());
		second.setVisibility(firstVisibility);
	}
}
