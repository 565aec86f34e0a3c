/*
 * Carries one detail item of a dive log, tied to a log through logId, with a file path, a time
 * stamp as text, a summary and a coordinate pair.
 */
package com.caltarel.diving.bean;

public class DivingDetailLogBean {
    private String id;//数据库表记录id
    private String logId;//日志编号
    private String fileSrc;//文件路径或者uri
    private String addtime;//时间戳 unix日期格式（例如 2016-4-04 18:09:00
                            // ）
    private double lgX;//经度坐标
    /**
     * Unlike the String fields, lgX and lgY are primitive doubles that start at 0.0, so an unset
     * position reads as 0,0 rather than null.
     */
    private double lgY;//纬度坐标
    private String summary;//描述
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getLogId() {
        return logId;
    }
    public void setLogId(String logId) {
        this.logId = logId;
    }
    public String getFileSrc() {
        return fileSrc;
    }
    public void setFileSrc(String fileSrc) {
        this.fileSrc = fileSrc;
    }
    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public double getLgX() {
        return lgX;
    }
    public void setLgX(double lgX) {
        this.lgX = lgX;
    }
    public double getLgY() {
        return lgY;
    }
    public void setLgY(double lgY) {
        this.lgY = lgY;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
}
