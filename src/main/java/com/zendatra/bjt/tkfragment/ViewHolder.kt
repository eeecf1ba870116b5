package com.zendatra.bjt.tkfragment

/**
 * The tag that HomeListAdapter keeps on a pile page view: the same holder as HomeFragment's.
 */
typealias ViewHolder = HomeFragment.HomeViewHolder
