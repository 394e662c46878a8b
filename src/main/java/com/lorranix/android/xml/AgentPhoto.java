package com.lorranix.android.xml;

import org.simpleframework.xml.Root;

/**
 * An agent's photo in the contact information.
 */
@Root(name = "agentPhoto", strict = false)
public class AgentPhoto extends Image {
}
