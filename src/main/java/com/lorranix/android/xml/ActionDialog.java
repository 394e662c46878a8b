package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A message the server asks the app to show at start, with up to three buttons.
 */
@Root(name = "dialog", strict = false)
public class ActionDialog {
    @Element(name = "title", required = false)
    private String title;
    @Element(name = "message", required = false)
    private String message;
    @ElementList(entry = "button", inline = true, required = false)
    private List<ButtonAction> buttonList = new ArrayList<ButtonAction>();

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<ButtonAction> getButtonList() {
        return buttonList;
    }
}
