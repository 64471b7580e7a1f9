/* Stand-in for AgentWeb (com.just.agentweb), not served here: how a link for another app is opened. */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        ASK
    }
}
