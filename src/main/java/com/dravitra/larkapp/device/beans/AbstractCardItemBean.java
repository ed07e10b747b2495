/*
 * Abstract base for card list items; it implements MultiItemEntity so each subclass reports an
 * item type, and NORMAL and GROUP are the two type values declared here.
 */
package com.dravitra.larkapp.device.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public abstract class AbstractCardItemBean implements MultiItemEntity {

    public static final int NORMAL = 1;
    public static final int GROUP = 2;
    private String displayName;
    private String leftIconUrl;

}
