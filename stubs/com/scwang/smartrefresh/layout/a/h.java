/* Stand-in for SmartRefreshLayout, not served here, under the name the app calls: the refresh layout. */
package com.scwang.smartrefresh.layout.a;

public interface h {
}
