package com.zendalin.activity.deal;

/**
 * A view that shows data another screen or dialog changes, and redraws it on request.
 */
public interface RefreshViewInterface {

    void setRefreshData();
}
