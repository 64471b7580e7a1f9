/* Stand-in for AgentWeb (com.just.agentweb), not served here: the ways a link for another app may open. */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        ASK
    }
}
