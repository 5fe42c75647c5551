package sessions;

/**
 * Built once at class initialisation. It holds a single delegate, this class's reference.
 */
public final class SettingsDelegates {
    public static final B2.c_2[] propertyDelegates;

    static {
        v2.j_2 classReference = new v2.j_2(SettingsDelegates.class);
        v2.n_2.a.getClass();
        propertyDelegates = new B2.c_2[]{classReference};
    }
}
