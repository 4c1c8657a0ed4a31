/*
 * Holds int fields named after drawable resources: bar and ico_close.
 */
package com.bratato;

public class RDrawable {
    public int bar;
    public int ico_close;
}
