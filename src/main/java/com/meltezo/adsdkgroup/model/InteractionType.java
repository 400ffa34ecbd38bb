/*
 * Possible results of a click. CAdBase.isDownloadApp tests only for DOWNLOAD.
 */
package com.meltezo.adsdkgroup.model;

/**
 * What a click on an ad does.
 */
public enum InteractionType {
    DEEP_LINK,
    DOWNLOAD,
    HTML,
    UNKNOWN
}
