/*
 * An empty class in the app package; it declares no members.
 */
package com.dorderia.haotu;

public class Constant {

}
