package com.dravitra.larkapp.common;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp, GlideRequests, GlideRequest and
 * GlideOptions in this package.
 */
@GlideModule
public final class LarkGlideModule extends AppGlideModule {
}
