package com.caltarel.diving.bean;

/**
 * 潜水员认证表
 *
 */
public class AuthenticationBean {
    //数据库字段提取
    public static final String ID = "id";
    /**
     * Each key string matches the name of the field it stands for, so rename a field and its key
     * together. REVERSEIDE holds "reverseSide", matching the field rather than the constant's own
     * spelling.
     */
    public static final String ORGCODE = "orgCode";
    public static final String ORGCODEZH = "orgCodeZh";
    public static final String LEVELCODE = "levelCode";
    public static final String LEVELCODEZH = "levelCodeZh";
    public static final String AUTHDATE = "authDate";
    public static final String RIGHTSIDE = "rightSide";
    public static final String REVERSEIDE = "reverseSide";
    /**
     * Every field, authDate included, is a plain String. No format is enforced here, and a field
     * stays null until its setter is called.
     */
    private String id;
    //认证机构
    private String orgCode;
    /**
     * orgCodeZh and levelCodeZh are display text kept beside their codes. Setting a code does not
     * update its text, so callers set both.
     */
    private String orgCodeZh;
    //等级
    private String levelCode;
    private String levelCodeZh;
    //认证日期
    private String authDate;
    //证件正面照片存储地址
    private String rightSide;
    //证书反面照片存储地址
    private String reverseSide;

    /**
     * 获取认证证书id
     * @return 证书id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置认证证书id
     * @param id 证书id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取认证机构中文描述
     * @return 同上
     */
    public String getOrgCodeZh() {
        return orgCodeZh;
    }

    /**
     * 设置认证机构中文描述
     * @param orgCodeZh 同上
     */
    public void setOrgCodeZh(String orgCodeZh) {
        this.orgCodeZh = orgCodeZh;
    }

    /**
     * 获取认证机构唯一标识
     * @return 同上
     */
    public String getOrgCode() {
        return orgCode;
    }

    /**
     * 设置认证机构唯一标识
     * @param orgCode 同上
     */
    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * 获取认证级别唯一标识
     * @return 同上
     */
    public String getLevelCode() {
        return levelCode;
    }

    /**
     * 设置认证级别唯一标识
     * @param levelCode 同上
     */
    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    /**
     * 获取认级别中文描述
     * @return 同上
     */
    public String getLevelCodeZh() {
        return levelCodeZh;
    }

    /**
     * 设置认级别中文描述
     * @param levelCodeZh 同上
     */
    public void setLevelCodeZh(String levelCodeZh) {
        this.levelCodeZh = levelCodeZh;
    }

    /**
     * 获取认证日期
     * @return 同上
     */
    public String getAuthDate() {
        return authDate;
    }

    /**
     * 设置认证日期
     * @param authDate 同上
     */
    public void setAuthDate(String authDate) {
        this.authDate = authDate;
    }

    /**
     * 获取证书正面照片存储地址
     * @return 同上
     */
    public String getRightSide() {
        return rightSide;
    }

    /**
     * 设置证书正面照片存储地址
     * @param rightSide 同上
     */
    public void setRightSide(String rightSide) {
        this.rightSide = rightSide;
    }

    /**
     * 获取证书反面照片存储地址
     * @return 同上
     */
    public String getReverseSide() {
        return reverseSide;
    }

    /**
     * 设置证书反面照片存储地址
     * @param reverseSide 同上
     */
    public void setReverseSide(String reverseSide) {
        this.reverseSide = reverseSide;
    }

}
