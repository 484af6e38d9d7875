package unnamed;

class NullSafeComparison {
    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<?>> int compareNullable(T a, T b){
        if (a == b) return 0;  // Both null; or both non-null and same object.
        if (a == null) return -1; // a is null but b is not.
        if (b == null) return 1;  // b is null but a is not.
        return ((Comparable<Object>) a).compareTo(b); // Neither is null; defer to compareTo.
    }
}
