package cn.dalsaren.driver;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
