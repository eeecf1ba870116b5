// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim.FragmentAnimator): transition animations (none here).
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
