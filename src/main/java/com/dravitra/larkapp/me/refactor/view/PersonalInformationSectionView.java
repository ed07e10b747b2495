package com.dravitra.larkapp.me.refactor.view;

import com.peltebex.base.ui.base.MvpView;

public interface PersonalInformationSectionView extends MvpView {

    /**
     * @param path the local copy of the uploaded picture
     */
    void changeAvatarResp(boolean isSuccess, String path);
}
