package com.dravitra.larkapp.me.refactor.view;

import com.peltebex.base.ui.base.MvpView;

/**
 * The nickname screen does its work itself; its presenter reports nothing beyond MvpView.
 */
public interface SettingNickNameView extends MvpView {
}
