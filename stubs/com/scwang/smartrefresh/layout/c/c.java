/* Stand-in for SmartRefreshLayout, not served here, under the name the app calls: the refresh listener. */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void a_(h refreshLayout);
}
