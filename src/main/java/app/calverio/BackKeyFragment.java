/*
 * Base fragment that requires its host activity to implement BackKeyInterface and reports itself
 * and its fragmenttype tag to that host each time it starts, while subclasses supply
 * onBackPressed.
 */
package app.calverio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackKeyFragment extends Fragment {

	protected BackKeyInterface mBackKeyInterface;// 返回键接口
	public String fragmenttype;//页面标记
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(getActivity() instanceof BackKeyInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackKeyInterface");
		}
		mBackKeyInterface = (BackKeyInterface) getActivity();
	}
	@Override
	public void onStart() {
		super.onStart();
		mBackKeyInterface.setSelectedFragment(this,fragmenttype);
	}
	// Callback method for back key event.
	public abstract boolean onBackPressed();
}
