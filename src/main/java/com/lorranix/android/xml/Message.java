/*
 * Holds a message's title, text and command buttons, read by Simple XML. The text comes from a
 * message element nested inside the message root.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with command buttons.
 */
@Root(name = "message", strict = false)
public class Message {
    @Element(name = "title", required = false)
    private String title;
    @Element(name = "message", required = false)
    private String message;
    /**
     * Commands keep document order, and the list stays empty when none arrive.
     */
    @ElementList(entry = "command", inline = true, required = false)
    private List<Command> commandList = new ArrayList<Command>();

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<Command> getCommandList() {
        return commandList;
    }
}
