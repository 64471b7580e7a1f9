/* Stand-in for SmartRefreshLayout, not served here: the refresh layout. */
package com.scwang.smartrefresh.layout.api;

/**
 * Declares nothing here, whereas SmartRefreshLayout's RefreshLayout declares finishRefresh() among
 * others.
 */
public interface RefreshLayout {
}
