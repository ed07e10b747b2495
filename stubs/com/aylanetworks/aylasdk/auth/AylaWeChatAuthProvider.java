/*
 * Stand-in for the device cloud SDK's WeChat provider (com.aylanetworks.aylasdk.auth.AylaWeChatAuthProvider):
 * the WeChat code names the account, whose e-mail is in the cloud's WeChat domain.
 */
package com.aylanetworks.aylasdk.auth;

public class AylaWeChatAuthProvider implements AylaAuthProvider {
    private final String code;

    public AylaWeChatAuthProvider(String wechatAuthCode) {
        this.code = wechatAuthCode;
    }

    @Override
    public void authenticate(AuthListener listener) {
        String id = code == null ? "user" : code.replaceAll("[^A-Za-z0-9_-]", "");
        CloudLogin.external("wx_" + id + "@aylanetworks.wechat.com", "WeChat", listener);
    }
}
