package com.dravitra.lib_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the WeChat callback activity the app needs: WeChat starts
 * &lt;packageName&gt;.wxapi.WXEntryActivity, which extends superClass. That class is written out
 * as connect.app.sunsea.wxapi.WXEntryActivity.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface WechatEntryAnnotation {
    String packageName();

    Class<?> superClass();
}
