/*
 * CAdBase calls onDislike with the ad type as the source and "close" as the reason.
 */
package com.meltezo.adsdkgroup.listener;

public interface DislikeListener {
    void onDislike(int source, String reason);

    void onDislikeDismiss();
}
