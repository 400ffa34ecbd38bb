/*
 * Template ad events. CAdBase.setDislikeListener installs one that overrides only onAdClose, to
 * mark the ad closed and report a dislike.
 */
package com.meltezo.adsdkgroup.listener;

/**
 * Events of a template ad (CAdBase.templateEventListener). Every method has an empty default, so
 * a listener overrides only what it needs.
 */
public interface TemplateAdListener {
    default void onAdClick() {
    }

    default void onAdShow() {
    }

    default void onRenderFail() {
    }

    default void onAdClose() {
    }

    default void onAdFail(String msg) {
    }

    default void onAdLoaded() {
    }
}
