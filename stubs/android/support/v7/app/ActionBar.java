// Stand-in for the support library's ActionBar: hands on to the framework action bar.
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar actionBar;

	/**
	 * A missing framework bar is still wrapped, so calls on it then throw.
	 */
	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setTitle(int resId) {
		actionBar.setTitle(resId);
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		actionBar.setDisplayShowHomeEnabled(showHome);
	}

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
