// Stand-in for Fragmentation (me.yokeyword.fragmentation.ISupportFragment).
package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * Declares only three of the library interface's many methods.
 */
public interface ISupportFragment {
    void onLazyInitView(Bundle savedInstanceState);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    boolean onBackPressedSupport();
}
