package com.rentatix.skinned.luminous;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
