package com.google.android.play.core.assetpacks;

/* Stand-in for the asset-pack library's pack state: handed to the listeners as it is. */
public class AssetPackState {
}
