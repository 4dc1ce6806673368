// Stand-in for support-v4's SwipeRefreshLayout: hands on to androidx's SwipeRefreshLayout and adds
// the old setColorScheme name.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

	public interface OnRefreshListener extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
	}

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorScheme(int... colorResIds) {
		setColorSchemeResources(colorResIds);
	}
}
