/*
 * Static int codes named for enabling and disabling animation.
 */
package com.bradetor.sdk.bl.Enums;

public class Enums {
    public static int EnableAnimation = 1;
    public static int DisableAnimation = 4;
}
