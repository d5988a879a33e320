// Stand-in for the Matisse picker's capture settings (the picker module is not in the tree):
// where a photo taken from the picker is stored and the FileProvider authority that shares it.
package com.ralrevel.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
