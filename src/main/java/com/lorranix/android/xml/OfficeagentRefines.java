/*
 * Holds the two tabs of the office and agent search, each an AgentOfficeRefines read from its own
 * element.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The settings of the office and agent search screen.
 */
@Root(name = "officeagentRefines", strict = false)
public class OfficeagentRefines {
    /**
     * Either tab is null when its element is missing.
     */
    @Element(name = "agentSearch", required = false)
    private AgentOfficeRefines agentSearch;
    @Element(name = "officeSearch", required = false)
    private AgentOfficeRefines officeSearch;

    public AgentOfficeRefines getAgentSearch() {
        return agentSearch;
    }

    public AgentOfficeRefines getOfficeSearch() {
        return officeSearch;
    }
}
