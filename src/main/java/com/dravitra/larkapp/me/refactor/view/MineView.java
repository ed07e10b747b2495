/*
 * Callbacks for pushing the user screen's state: unread feedback count, user profile, avatar URL,
 * update availability and whether updating is supported.
 */
package com.dravitra.larkapp.me.refactor.view;

import com.aylanetworks.aylasdk.AylaUser;
import com.peltebex.base.ui.base.MvpView;

public interface MineView extends MvpView {

    void refreshUnReadFeedbackCount(int count);

    void showUserInfo(AylaUser aylaUser);

    void saveAvatar(String url);

    void checkAppNewVersion(boolean hasNew, String versionName, String downloadUrl);

    void isSupportAppUpdate(boolean res);

}
