package com.elraren.didi.app.customView.pulltorefresh;

/**
 * Contract for a pull-to-refresh header or footer, driven by state changes and repeated pull
 * offsets.
 */
public interface ILoadingLayout {

    /**
     * Get current visible height
     *
     * @return height of the visible area
     */
    public abstract int getContentSize();

    /**
     * States the layout moves through; NO_MORE_DATA marks that nothing further is left to load.
     */
    public enum State {
        /**
         * None
         */
        NONE,

        RESET,

        PULL_TO_REFRESH,

        RELEASE_TO_REFRESH,

        REFRESHING,

        @Deprecated
        LOADING,

        /**
         * 没有更多数据了
         */
        NO_MORE_DATA,

    }

    public abstract State getState();

    public abstract void setState(ILoadingLayout.State value);

    /**
     * It may called many times to make view bounds change smooth on pull
     *
     * @param distanceDownX The pull offset
     */
    public abstract void onPull(float distanceDownX);

}
