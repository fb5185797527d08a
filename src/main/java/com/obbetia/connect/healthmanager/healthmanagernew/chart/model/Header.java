/*
 * Holds a chart header's text and a template string as a mutable bean; both stay null until set,
 * and neither is checked.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

public class Header {
    private String template;
    private String headerText;

    public String getHeaderText() {
        return headerText;
    }

    public String getTemplate() {
        return template;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
