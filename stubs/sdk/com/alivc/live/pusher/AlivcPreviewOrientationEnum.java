// Stand-in for the live-pusher SDK's preview orientation enum (the SDK is not available here):
// only the values and the member that this library calls.
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_LANDSCAPE_HOME_RIGHT(1),
    ORIENTATION_LANDSCAPE_HOME_LEFT(2);

    private final int orientation;

    AlivcPreviewOrientationEnum(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
