// Stand-in for Umeng update's UpdateResponse. It carries nothing: the stand-in agent never
// knows of a newer version.
package com.umeng.update;

public class UpdateResponse {
}
