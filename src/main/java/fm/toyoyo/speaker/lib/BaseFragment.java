package fm.toyoyo.speaker.lib;

import android.support.v4.app.Fragment;

/**
 * 页面中的Fragment基类。
 */
public class BaseFragment extends Fragment {
}
