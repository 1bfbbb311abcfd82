package unnamed;

public interface OnSongSelectedListener<A, B, C> {
    void onSelected(A a, B b, C c);
}
