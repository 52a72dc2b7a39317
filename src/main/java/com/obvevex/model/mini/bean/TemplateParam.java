package com.obvevex.model.mini.bean;

/**
 * Answer of the template detail request: code 0 and the template, or another code.
 */
public class TemplateParam {
    private int code;
    private TemplateBean data;

    public int getCode() {
        return code;
    }

    public TemplateBean getData() {
        return data;
    }
}
