/*
 * Support-library Fragment subclass that adds no fields or methods of its own.
 */
package air.com.bobi.kidstar.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
}
