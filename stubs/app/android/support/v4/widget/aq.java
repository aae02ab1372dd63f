package android.support.v4.widget;

// Stand-in for the support library's SwipeRefreshLayout.OnRefreshListener (shaded as aq): a = onRefresh.
public interface aq {
    void a();
}
