/*
 * Holds one dive log entry as a plain data carrier. Each field is a String read and written
 * through its own getter and setter, with no parsing, validation or defaults, so every getter
 * returns null until its setter has run. Numeric values such as depth, the entry and exit
 * timestamps and the read count are kept as text, so callers must convert them before doing
 * arithmetic.
 */
package com.caltarel.diving.bean;

public class DiveLogBean {
    private String id;//数据库表记录id
    private String diveDate;//潜水日期
    private String diveType;//潜水类型
    /**
     * Depth stays text: a value such as "18" must be parsed before use, and an empty or
     * non-numeric string is stored exactly as given.
     */
    private String diveHeight;//潜水深度 单位：米
    private String inTime;//下潜时间，unix时间戳，精 确到秒
    /**
     * inTime and outTime are set independently; nothing here checks that outTime comes after
     * inTime.
     */
    private String outTime;//上浮时间，unix时间戳，精 确到秒
    private String fileSrc;//缩略图文件路径或者  uri
    private String logType;//视频log表示视频；图文 log表示图文
    private String addtime;//添加时间
    private String accountId;//创建者ID
    private String diveaddress;//地区
    private String summary;//描述
    /**
     * Because the read count is a String, raising it means parsing the value, adding to it and
     * setting it back.
     */
    private String readNum;//阅读量
    public String getAccountId() {
        return accountId;
    }
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDiveDate() {
        return diveDate;
    }
    public void setDiveDate(String diveDate) {
        this.diveDate = diveDate;
    }
    public String getDiveType() {
        return diveType;
    }
    public void setDiveType(String diveType) {
        this.diveType = diveType;
    }
    public String getDiveHeight() {
        return diveHeight;
    }
    public void setDiveHeight(String diveHeight) {
        this.diveHeight = diveHeight;
    }
    public String getInTime() {
        return inTime;
    }
    public void setInTime(String inTime) {
        this.inTime = inTime;
    }
    public String getOutTime() {
        return outTime;
    }
    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }
    public String getFileSrc() {
        return fileSrc;
    }
    public void setFileSrc(String fileSrc) {
        this.fileSrc = fileSrc;
    }
    public String getLogType() {
        return logType;
    }
    public void setLogType(String logType) {
        this.logType = logType;
    }
    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public String getDiveaddress() {
        return diveaddress;
    }
    public void setDiveaddress(String diveaddress) {
        this.diveaddress = diveaddress;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getReadNum() {
        return readNum;
    }
    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }
}
