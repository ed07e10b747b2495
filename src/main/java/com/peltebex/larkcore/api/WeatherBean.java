/*
 * Read-only holder for the weather response: every value, numeric ones included, is kept as a
 * String, so callers convert temperature, humidity and wind power themselves and get null for a
 * missing key.
 */
package com.peltebex.larkcore.api;

/**
 * data of POST /api/v1/weather, e.g. {"city":"Shenzhen","weather":"1","temperature":"26",
 * "humidity":"70","windpower":"3"}; weather is a code "1".."17".
 */
public class WeatherBean {

    private String city;
    private String weather;
    private String temperature;
    private String humidity;
    private String windpower;

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWindpower() {
        return windpower;
    }
}
