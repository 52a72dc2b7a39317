package com.obvevex.model.mini.bean;

import java.util.ArrayList;

/**
 * Answer of the template list request.
 */
public class TempListParam {
    private ArrayList<TemplateBean> records;

    public ArrayList<TemplateBean> getRecords() {
        return records;
    }
}
