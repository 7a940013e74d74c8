/*
 * Finds resource ids by name and type within the app's own package through
 * Resources.getIdentifier, with one helper per resource type, and reads a string by name. A name
 * that matches nothing yields id 0, which getString turns into an empty string instead of a
 * lookup.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * {@link ResourceUtils}
 * Looks resources up by name.
 */
public class ResourceUtils {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the package.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    /**
     * The id of a view ("id" resource).
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    /**
     * The string's value, or "" when no string has that name.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // The 0 check comes first so a missing name never reaches context.getString.
        return id == 0 ? "" : context.getString(id);
    }
}
