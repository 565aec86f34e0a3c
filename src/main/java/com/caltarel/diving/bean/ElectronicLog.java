/*
 * Describes one electronic dive log: its date, site, type, weather, air and water temperature,
 * visibility, wind, entry and exit times, depth, tank and pressure readings, a photo list and a
 * comment. Every value except images is a String, filled either one by one through setters or all
 * at once by the fifteen-argument constructor. The public constants give key strings for exactly
 * those fifteen constructor fields, and each constant's value equals its field's name.
 */
package com.caltarel.diving.bean;

import java.util.List;

public class ElectronicLog {

    /**
     * The full constructor does not take id, so id stays null until setId is called.
     */
    private String id;
    private String logType;//日志类型
    private String diveDateStr;//潜水时间
    private String diveAddress;//潜水地点
    private String diveType;//潜水类型
    private String weather;//天气
    private String weatherTemperature; //气温
    private String waterTemperature; //水温
    private String seeing; //能见度
    private String windPower; //风力
    private String inTimeStr; //下潜时间
    private String outTimeStr; //上浮时间
    private String diveHeight; //潜水深度
    private String highGas; //最高氧瓶
    /**
     * gasStart and gasEnd are stored as the given text; no pressure difference is computed here.
     */
    private String gasStart; //气压开始
    private String gasEnd; //气压结束
    /**
     * images is never allocated here, so it stays null until setImages; the list passed in is kept
     * as the same reference.
     */
    private List<String> images; //照片
    private String comment; //comment

//电子日志列表不用条目名称
    public static final String LOGTYPE = "logType";
    /**
     * There are no key constants for id, images or comment; only the fifteen constructor fields
     * have one.
     */
    public static final String DIVEDATESTR = "diveDateStr";
    public static final String DIVEADDRESS = "diveAddress";
    public static final String DIVETYPE = "diveType";
    public static final String WEATHER = "weather";
    public static final String WEATHER_TEMPERATURE = "weatherTemperature";
    public static final String WATERTEMPERATURE = "waterTemperature";
    public static final String SEEING = "seeing";
    public static final String WINDPOWER = "windPower";
    public static final String INTIMESTR = "inTimeStr";
    public static final String OUTTIMESTR = "outTimeStr";
    public static final String DIVEHEIGHT = "diveHeight";
    public static final String HIGHGAS = "highGas";
    public static final String GASSTART = "gasStart";
    public static final String GASEND = "gasEnd";

    /**
     * Leaves every field null, for callers that fill the log through setters.
     */
    public ElectronicLog() {
    }

    /**
     * Assigns the fifteen fields in parameter order. All of them are Strings, so swapping two
     * arguments, for example inTimeStr and outTimeStr, still compiles; keep every call site in
     * this order.
     */
    public ElectronicLog(String logType, String diveDateStr, String diveAddress, String diveType, String weather,
                         String weatherTemperature, String waterTemperature, String seeing,
                         String windPower, String inTimeStr, String outTimeStr, String diveHeight,
                         String highGas, String gasStart, String gasEnd) {
        this.logType = logType;
        this.diveDateStr = diveDateStr;
        this.diveAddress = diveAddress;
        this.diveType = diveType;
        this.weather = weather;
        this.weatherTemperature = weatherTemperature;
        this.waterTemperature = waterTemperature;
        this.seeing = seeing;
        this.windPower = windPower;
        this.inTimeStr = inTimeStr;
        this.outTimeStr = outTimeStr;
        this.diveHeight = diveHeight;
        this.highGas = highGas;
        this.gasStart = gasStart;
        this.gasEnd = gasEnd;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getDiveDateStr() {
        return diveDateStr;
    }

    public void setDiveDateStr(String diveDateStr) {
        this.diveDateStr = diveDateStr;
    }

    public String getDiveAddress() {
        return diveAddress;
    }

    public void setDiveAddress(String diveAddress) {
        this.diveAddress = diveAddress;
    }

    public String getDiveType() {
        return diveType;
    }

    public void setDiveType(String diveType) {
        this.diveType = diveType;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWeatherTemperature() {
        return weatherTemperature;
    }

    public void setWeatherTemperature(String weatherTemperature) {
        this.weatherTemperature = weatherTemperature;
    }

    public String getWaterTemperature() {
        return waterTemperature;
    }

    public void setWaterTemperature(String waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public String getSeeing() {
        return seeing;
    }

    public void setSeeing(String seeing) {
        this.seeing = seeing;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getInTimeStr() {
        return inTimeStr;
    }

    public void setInTimeStr(String inTimeStr) {
        this.inTimeStr = inTimeStr;
    }

    public String getOutTimeStr() {
        return outTimeStr;
    }

    public void setOutTimeStr(String outTimeStr) {
        this.outTimeStr = outTimeStr;
    }

    public String getDiveHeight() {
        return diveHeight;
    }

    public void setDiveHeight(String diveHeight) {
        this.diveHeight = diveHeight;
    }

    public String getHighGas() {
        return highGas;
    }

    public void setHighGas(String highGas) {
        this.highGas = highGas;
    }

    public String getGasStart() {
        return gasStart;
    }

    public void setGasStart(String gasStart) {
        this.gasStart = gasStart;
    }

    public String getGasEnd() {
        return gasEnd;
    }

    public void setGasEnd(String gasEnd) {
        this.gasEnd = gasEnd;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this log's photos.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
