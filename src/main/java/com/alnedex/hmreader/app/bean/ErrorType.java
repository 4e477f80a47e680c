package com.alnedex.hmreader.app.bean;

/**
 * A kind of content error the user can report (errTypeId when submitted).
 */
public class ErrorType {

    /**
     * id is sent as errTypeId when a report is submitted; name is the label.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
