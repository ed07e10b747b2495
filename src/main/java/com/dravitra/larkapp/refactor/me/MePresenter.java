/*
 * Presenter for the profile screen; adds nothing beyond MvpPresenter for IMeView.
 */
package com.dravitra.larkapp.refactor.me;

import com.peltebex.base.ui.base.MvpPresenter;

public class MePresenter extends MvpPresenter<IMeView> {
}
