/*
 * Computes scroll offsets for a list whose rows all have the same height. getScrollY uses the
 * scrolled distance to work out a compensating offset.
 */
package com.galrivio.softphone.util;

import android.view.View;

import com.galrivio.softphone.view.CustomLinearLayoutManager;

public class VoiceMailScrollHelp {
    // 计算列表已滚动的垂直距离
    public static int getScollYDistance(CustomLinearLayoutManager linearLayoutManager) {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        // Example: first visible position 3, height 100 and top -40 give 300 + 40 = 340.
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }

    // 计算需要补偿的滚动距离
    public static int getScrollY(CustomLinearLayoutManager linearLayoutManager,
                                 int dy, int lastCount, int itemHeight) {
        int scollYDistance = getScollYDistance(linearLayoutManager);
        // Integer division: itemHeight 229 gives 522, and 100 gives 227.
        int loadMore = itemHeight * 522 / 229;
        if (lastCount == 0) {
            // With no earlier items the result scrolls back by the full distance.
            return 0 - scollYDistance;
        }
        int listHeight = lastCount * itemHeight;

        if (scollYDistance / listHeight == 1) {
            if (scollYDistance % listHeight != 0) {
                // Example: listHeight 500 and scrolled 620 return 120. A distance of exactly 500
                // falls through.
                return scollYDistance % listHeight;
            }
        }
        if (scollYDistance + dy - listHeight < loadMore) {
            return loadMore - (scollYDistance + dy) + listHeight;
        }
        return 0;
    }
}
