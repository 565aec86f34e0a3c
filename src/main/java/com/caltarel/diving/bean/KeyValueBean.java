package com.caltarel.diving.bean;

/**
 * 中英键值对
 */
public class KeyValueBean {
    //key
    private String mKey;
    //value
    private String mVaule;

    /**
     * @return 同上
     */
    public String getmKey() {
        // Accessors keep the m prefix, so tools that bind by bean property see mKey and mVaule.
        return mKey;
    }

    /**
     * @param mKey 同上
     */
    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    /**
     * @return 同上
     */
    public String getmVaule() {
        return mVaule;
    }

    /**
     * @param mVaule 同上
     */
    public void setmVaule(String mVaule) {
        this.mVaule = mVaule;
    }
}
