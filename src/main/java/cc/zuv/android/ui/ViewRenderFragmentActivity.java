package cc.zuv.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The screens' template: onCreate puts the activity on ViewStack, then calls prev (window
 * features, content view, extras), find (views), bind (listeners), rend (titles, adapters, first
 * loads) and post (what runs last); onDestroy calls destroy and takes it off the stack.
 */
public abstract class ViewRenderFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStack.instance().push(this);
		prev(savedInstanceState);
		find();
		bind();
		rend();
		post();
	}

	@Override
	protected void onDestroy() {
		destroy();
		ViewStack.instance().pop(this);
		super.onDestroy();
	}

	public abstract void prev(Bundle savedInstanceState);

	public abstract void find();

	public abstract void bind();

	public abstract void rend();

	public abstract void post();

	public abstract void destroy();
}
