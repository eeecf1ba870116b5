// Stand-in for Fragmentation (me.yokeyword.fragmentation.SupportActivity) over androidx fragments.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportHelper.loadRoot(getSupportFragmentManager(), containerId, 0, toFragment);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    /** The visible fragments (deepest first) may consume back; otherwise onBackPressedSupport(). */
    @Override
    public void onBackPressed() {
        Fragment f = SupportHelper.activeFragment(getSupportFragmentManager());
        while (f != null) {
            if (f instanceof ISupportFragment && ((ISupportFragment) f).onBackPressedSupport()) {
                return;
            }
            f = f.getParentFragment();
        }
        onBackPressedSupport();
    }

    /** Pops the fragment back stack, or finishes when it is empty. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * The returned animator is never applied to any transaction here, so fragment changes are not
     * animated as in the library.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }
}
