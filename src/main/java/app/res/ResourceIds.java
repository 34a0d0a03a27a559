/*
 * Holds one public, mutable static resource id that any code can read or reassign.
 */
package app.res;

public abstract class ResourceIds {
    public static int themeId = 2130969502;
}
