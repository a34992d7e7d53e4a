/*
 * Maps card provider names to three-letter string codes held in mutable static fields.
 */
package com.bradetor.sdk.bl.Enums;

public class Telco {
    public static String Viettel = "VTT";
    public static String Mobifone = "VMS";
    public static String Vinaphone = "VNP";
    public static String VTC_Online = "VTC";
    public  static  String Gate = "FPT";
    public  static String Mega_Card ="MGC";
}
