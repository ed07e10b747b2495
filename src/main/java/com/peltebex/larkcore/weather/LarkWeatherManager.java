/*
 * Fetches current weather for a coordinate pair, authenticated with the token stored by
 * LarkAuthProvider, and unwraps the BaseBean envelope so the stream emits only the WeatherBean.
 */
package com.peltebex.larkcore.weather;

import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.api.WeatherBean;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallClazzProxy;

import io.reactivex.Observable;

public class LarkWeatherManager {

    /**
     * The arguments are longitude first, then latitude.
     */
    public static Observable<WeatherBean> currentWeatherWithLat(String lng, String lat){
        return EasyHttp
                .post("https://api.iot-platform.example/api/v1/weather")
                .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                .params("lng", lng)
                .params("lat", lat)
                .execute(new CallClazzProxy<BaseBean<WeatherBean>, WeatherBean>(WeatherBean.class) {
                });
    }
}
