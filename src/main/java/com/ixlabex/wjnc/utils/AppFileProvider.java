package com.ixlabex.wjnc.utils;

import androidx.core.content.FileProvider;

/**
 * 为应用提供content:// 地址处理能力
 */
public class AppFileProvider extends FileProvider {
}
