/*
 * Bmob row for one device type and generation date. The codes are kept as one JSON array string,
 * so readers must parse it themselves into entries of type, createDate and hashCode.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

/**
 * Bmob TimeCode 表：设备类型（"h02a1"、"hopes1"）、时间码生成日期，以及 JSON 数组文本形式的时间码
 * 集合（每项含 type、createDate、hashCode）。
 */
public class TimeCode extends BmobObject {
    private String type; //设备类型
    private String createDate; //时间码生成日期
    private String timeCodes; //时间码json集合

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTimeCodes() {
        return timeCodes;
    }

    public void setTimeCodes(String timeCodes) {
        this.timeCodes = timeCodes;
    }

    @Override
    public String toString() {
        // Text for logs; prints the whole JSON string of codes.
        return "TimeCode{" +
                "type='" + type + '\'' +
                ", createDate='" + createDate + '\'' +
                ", timeCodes='" + timeCodes + '\'' +
                '}';
    }
}
