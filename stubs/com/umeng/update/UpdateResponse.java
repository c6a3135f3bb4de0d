// Stand-in for the outside update service's SDK, which cannot be had here.
package com.umeng.update;

/** What the update service says about a newer version. This stand-in never knows one. */
public class UpdateResponse {
}
