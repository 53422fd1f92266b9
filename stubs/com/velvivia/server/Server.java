// Stand-in for the game engine's native networking entry point; it records the call with the
// engine stand-in's others.
package com.velvivia.server;

import com.velvivia.cLib.VelviviaLib;

public class Server
{
    public static void TaServer_SetUserAgent(String userAgent)
    {
        VelviviaLib.calls.add("TaServer_SetUserAgent(" + userAgent + ")");
    }
}
