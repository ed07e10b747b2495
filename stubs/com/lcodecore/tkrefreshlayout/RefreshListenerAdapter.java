// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): callbacks of a refresh layout.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    // Called when the header is pulled past its height and released.
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        refreshLayout.finishRefreshing();
    }
}
