/*
 * Top level of the member service list response. Callers reach the services through
 * getData().getRecords(), and each step is null when its key is missing.
 */
package com.garrovia.hanfangbio.data.bean;

import java.util.List;

/**
 * 会员服务列表接口的响应：{"data": {"records": [...]}}。
 */
public class Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 分页数据，records 为当前页的服务列表。
     */
    public static class Data {
        private List<Record> records;

        public List<Record> getRecords() {
            return records;
        }

        public void setRecords(List<Record> records) {
            this.records = records;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "records=" + records +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Result{" +
                "data=" + data +
                '}';
    }
}
