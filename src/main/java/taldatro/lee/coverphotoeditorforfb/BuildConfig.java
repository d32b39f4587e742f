package taldatro.lee.coverphotoeditorforfb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
