package app.contacts.ui;

import androidx.core.widget.NestedScrollView;

import app.selection.ui.SearchWatcher;

/**
 * Lifecycle observer that, on n(), unhooks a scroll listener (kind 0) or a SearchWatcher (any
 * other kind) so the target no longer references its owner.
 */
public final class ViewDetacher implements androidx.lifecycle.e {
    public final int kind;
    public final Object target;

    public ViewDetacher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void a() {}
    @Override public void b() {}
    @Override public void d() {}
    @Override public void g() {}
    @Override public void i() {}
    @Override
    public void n() {
        switch (this.kind) {
            case 0:
            {
                ((NestedScrollView) this.target).setOnScrollChangeListener((P.g) null);
                return;
            }
            default:
            {
                final SearchWatcher watcher = (SearchWatcher) this.target;
                // The watcher is removed from its EditText before its fields are cleared, because
                // the removal call still needs editText.
                watcher.editText.removeTextChangedListener(watcher);
                watcher.editText = null;
                watcher.owner = null;
                watcher.callback = null;
                return;
            }
        }
    }
}
