package com.seltavik.ld.lang.activity;

/** The target-language selection flag that the drawer reads: when set, the rate item drops its "!". */
public class TargetSelectionDialog {
    public static boolean isSelected;
}
