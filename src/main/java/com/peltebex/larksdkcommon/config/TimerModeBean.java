/*
 * One scene mode a normal timer can switch on, from device.json's timer_bind_model_def: the scene
 * id written as Fixed_Scene, its Chinese and English names, and an image path relative to the
 * product folder.
 */
package com.peltebex.larksdkcommon.config;

public class TimerModeBean {

    private int id;
    private NameBean name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public NameBean getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public static class NameBean {

        private String cn;
        private String en;

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }
    }
}
