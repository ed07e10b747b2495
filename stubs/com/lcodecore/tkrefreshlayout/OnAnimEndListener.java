// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): called when a header's closing animation ends.
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
