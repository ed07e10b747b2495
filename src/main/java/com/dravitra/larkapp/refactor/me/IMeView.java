/*
 * Empty view contract for the profile screen; MeFragment implements it for MePresenter.
 */
package com.dravitra.larkapp.refactor.me;

import com.peltebex.base.ui.base.MvpView;

public interface IMeView extends MvpView {
}
