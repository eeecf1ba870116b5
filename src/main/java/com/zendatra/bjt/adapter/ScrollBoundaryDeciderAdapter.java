/*
 * Re-exposes the smart-refresh library's simple boundary decider as a ScrollBoundaryDecider in
 * this package, adding no behaviour of its own.
 */
package com.zendatra.bjt.adapter;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;

public class ScrollBoundaryDeciderAdapter extends SimpleBoundaryDecider implements ScrollBoundaryDecider {
}
