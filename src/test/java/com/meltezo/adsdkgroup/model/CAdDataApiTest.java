/*
 * Checks CAdDataApi's fallbacks as the AdExt fields change after the api is built, which shows the
 * api reads those fields on each call. An empty title falls back to the content, and a missing
 * image gives "". The material type is 101 unless the style is recognised: 999 still gives 101,
 * while 301 is kept. The interaction type prefers a deep link over a download URL over a landing
 * page. isDownloadApp stays false even with a download URL set.
 */
package com.meltezo.adsdkgroup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CAdDataApiTest {

    @Test
    public void fallbacks() {
        AdEntity.AdExt ext = new AdEntity.AdExt();
        CAdDataApi ad = new CAdDataApi(ext, new BaseAdRequestConfig.Builder().build());
        ext.content = "content";
        ext.title = "";
        assertEquals("content", ad.getTitle());
        assertEquals("", ad.getImageUrl());
        assertEquals(InteractionType.UNKNOWN, ad.getInteractionType());
        assertEquals(101, ad.getMaterialType());
        ext.style = 999;
        assertEquals(101, ad.getMaterialType());
        ext.style = 301;
        assertEquals(301, ad.getMaterialType());
        ext.lpUrl = "http://lp";
        assertEquals(InteractionType.HTML, ad.getInteractionType());
        ext.downloadUrl = "http://apk";
        assertEquals(InteractionType.DOWNLOAD, ad.getInteractionType());
        ext.dplurl = "app://open";
        assertEquals(InteractionType.DEEP_LINK, ad.getInteractionType());
        assertFalse(ad.isDownloadApp());
    }
}
